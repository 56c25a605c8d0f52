/*
 * Applies 3D effects to the selected drawing shapes as undoable edits: turning 3D on or off,
 * rotating in 5-step increments, picking rotation, extrusion, lighting-grid, opacity, shade and
 * colour settings. Each public void entry point filters the selection to selectable objects, wraps
 * a per-object worker in an ObjectGroupEdit, ends it, registers it for undo with a label, then
 * synchronizes controller state and fires a ShapeSelectionEvent. Each worker returns a
 * ShapeLayoutAction and, for every editable object, first calls ensureUpright so 3D is on before
 * any setting is written. Every setting goes through a ShadowHelper call whose result replaces the
 * object's top index, so calls on one object must run in sequence.
 */
package app.shape.edit;

import com.android.a.a.g;
import emo.commonkit.ShadowHelper;
import emo.commonkit.ShapeUtils;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.graphics.ShapeSelectionEvent;
import emo.drawing.shape.ShapeObject;
import emo.g.style.CharAttrs;

import java.util.ArrayList;

/**
 * Holds only static methods and no fields, so its methods share no state beyond the editor model
 * passed in.
 */
public class ThreeDEffects {

    /**
     * Lowers the X offset read from the 3D settings by 5 per call; invoked by rotate3D for
     * position 3.
     */
    public static final Edit decreaseTilt(EditorController editorController, EditableObject[] objects) {
        // The action is built before any object is touched and returned as this call's Edit; the
        // caller nests it inside its compound edit.
        ShapeLayoutAction action = new ShapeLayoutAction(editorController, objects, 0);
        for (int i = 0; i < objects.length; i++) {
            EditableObject object = objects[i];
            // Objects that LayoutHelper rejects are skipped entirely, so they neither gain 3D nor
            // are marked dirty.
            if (!LayoutHelper.isEditable(object))
                continue;
            // ensureUpright runs first so that 3D is enabled before the offset is read; if 3D was
            // off it is switched on here as a side effect.
            if (ensureUpright(object)) {
                object.setModified(true);
            }
            // getTopIndex is read fresh on each ShadowHelper call because the previous setter may
            // have replaced it.
            float angle = ShadowHelper.getOffsetX(object.getPage(), object.getTypeCodeD(), object.getTopIndex());
            // Exact equality with -90 stops the decrease there; such an object keeps the 3D switch
            // from ensureUpright but is not marked dirty or invalidated. Example: -85 becomes -90,
            // and the next call skips it.
            if (angle == -90) continue;
            // The new index returned by the setter replaces the object's top index; discarding it
            // would lose the change.
            object.setTopIndex(ShadowHelper.setOffsetX(object.getPage(), object.getTypeCodeD(), object.getTopIndex(), angle - 5));
            object.setDirty(true);
            ((ShapeObject) object).getLayoutCache().setChanged(true);
            // Invalidating the listener set here, as the other rotation steps do, lets listeners
            // see the new angle.
            object.getListenerSet().invalidate();
        }
        return action;
    }

    /**
     * Treats position as a cell of a 3x3 grid read row by row (0 to 8, centre 4) and writes a
     * colour triple and a gradient triple from it; invoked by setBevel.
     */
    public static final Edit arrangeInGrid(EditorController editorController, EditableObject[] objects, int position) {
        ShapeLayoutAction action = new ShapeLayoutAction(editorController, objects, 0);
        for (int i = 0; i < objects.length; i++) {
            EditableObject object = objects[i];
            if (!LayoutHelper.isEditable(object))
                continue;
            if (ensureUpright(object)) {
                object.setModified(true);
            }
            float[] values = new float[3];
            // The centre cell is set to zero explicitly; the general formula below would give zero
            // there too.
            if (position == 4) {
                values[0] = 0;
                values[1] = 0;
            } else {
                // Column is position % 3 - 1 and row is position / 3 - 1, each scaled by 50000.
                // Example: position 5 gives column 1, row 0, so values (50000, 0); position 0
                // gives (-50000, -50000). Values outside 0 to 8 are not clamped, so 9 gives a row
                // of 100000.
                values[0] = (position % 3 - 1) * 50000F;
                values[1] = (position / 3 - 1) * 50000F;
            }
            // The third component is the same fixed -10000 for every position.
            values[2] = -10000;
            object.setTopIndex(ShadowHelper.setColor(object.getPage(), object.getTypeCodeD(), object.getTopIndex(), values));

            // The gradient mirrors one axis of values: for the middle column (positions 1 and 7)
            // it negates the row and zeroes X, otherwise it negates the column and zeroes Y.
            // Example: position 1 gives values (0, -50000) and gradient (0, 50000); position 0
            // gives gradient (50000, 0).
            float[] gradient = new float[3];
            if (position == 4) {
                gradient[0] = 0;
                gradient[1] = 0;
            } else if (position % 3 == 1) {
                gradient[0] = 0;
                gradient[1] = -values[1];
            } else {
                gradient[0] = -values[0];
                gradient[1] = 0;
            }
            gradient[2] = -10000;
            // This second setter reads the top index already replaced by setColor, so the two
            // writes stack on one object.
            object.setTopIndex(ShadowHelper.setGradientColor(object.getPage(), object.getTypeCodeD(), object.getTopIndex(), gradient));

            ((ShapeObject) object).getLayoutCache().setChanged(true);
        }
        return action;
    }

    /**
     * Maps a preset position to a blur distance and writes it to every editable object; the
     * mapping is computed once, before the loop, since it does not depend on the object.
     */
    public static final Edit setExtrusion(EditorController editorController, EditableObject[] objects, int position, float value) {
        ShapeLayoutAction action = new ShapeLayoutAction(editorController, objects, 0);
        float distance = 0;
        // Positions 1 to 4 double from 36: 36, 72, 144, 288; position 5 is the fixed 9600;
        // position 6 uses the caller's value; 0 and any position not listed keep 0.
        switch (position) {
            case 0:
            case 10:
                distance = 0;
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                distance = (float) (36 * Math.pow(2, position - 1));
                break;
            case 5:
                distance = 9600;
                break;
            case 6:
                distance = value;
                break;
        }
        // Position 10 is first set to 0 by the switch and then overridden here, so like position 6
        // it takes the caller's value.
        if (position == 10) distance = value;
        for (int i = 0; i < objects.length; i++) {
            EditableObject object = objects[i];
            if (!LayoutHelper.isEditable(object))
                continue;
            if (ensureUpright(object)) {
                object.setModified(true);
            }
            // Editable objects all receive the same distance; ensureUpright above has already made
            // sure 3D is on.
            object.setTopIndex(ShadowHelper.setBlur(object.getPage(), object.getTypeCodeD(), object.getTopIndex(), distance));
            object.setDirty(true);
            ((ShapeObject) object).getLayoutCache().setChanged(true);
        }
        return action;
    }

    /**
     * Writes a colour value and then an index into each object's 3D settings; the second setter
     * builds on the index returned by the first.
     */
    public static final Edit setSurfaceColor(EditorController editorController, EditableObject[] objects, g colorValue, int index) {
        ShapeLayoutAction action = new ShapeLayoutAction(editorController, objects, 0);
        for (int i = 0; i < objects.length; i++) {
            EditableObject object = objects[i];
            if (!LayoutHelper.isEditable(object))
                continue;
            if (ensureUpright(object)) {
                object.setModified(true);
            }
            object.setTopIndex(ShadowHelper.applyStyle(object.getPage(), object.getTypeCodeD(), object.getTopIndex(), colorValue));
            object.setTopIndex(ShadowHelper.setIndex(object.getPage(), object.getTypeCodeD(), object.getTopIndex(), index));

            ((ShapeObject) object).getLayoutCache().setChanged(true);
        }
        return action;
    }

    /**
     * Sets the rotates-with-shape flag from enabled and, when turning it off, pulls a 9600 blur
     * back to 288.
     */
    public static final Edit setPerspective(EditorController editorController, EditableObject[] objects, boolean enabled) {
        ShapeLayoutAction action = new ShapeLayoutAction(editorController, objects, 0);
        for (int i = 0; i < objects.length; i++) {
            EditableObject object = objects[i];
            if (!LayoutHelper.isEditable(object))
                continue;
            if (ensureUpright(object)) {
                object.setModified(true);
            }
            object.setTopIndex(ShadowHelper.setRotatesWithShape(object.getPage(), object.getTypeCodeD(), object.getTopIndex(), enabled));
            // The check reads the blur after the flag is written; 9600 and 288 are the same values
            // setExtrusion assigns for positions 5 and 4, so a preset-5 distance drops to the
            // preset-4 one when disabled.
            if (ShadowHelper.getBlur(object.getPage(), object.getTypeCodeD(), object.getTopIndex()) == 9600 && !enabled) {
                object.setTopIndex(ShadowHelper.setBlur(object.getPage(), object.getTypeCodeD(), object.getTopIndex(), 288));
            }
            object.setDirty(true);
            ((ShapeObject) object).getLayoutCache().setChanged(true);
        }
        return action;
    }

    /**
     * Turns 3D on for the selection, or off when every editable shape is free-form, through
     * normalizeSelection.
     */
    public static void toggle3D(EditorController editorController) {
        // filterSelectable limits the edit to selectable objects, and expandGroups below passes
        // the members of any groups to the worker, while the group edit itself is built on the
        // unexpanded array.
        EditableObject[] objects = ShapeUtils.filterSelectable(editorController.getSelectedObjects());
        CompoundEdit edit = new ObjectEditor.ObjectGroupEdit(editorController, objects, objects);
        edit.addEdit(normalizeSelection(editorController, ShapeUtils.expandGroups(objects)));
        // The compound edit is ended before it is registered for undo, so no later edit is merged
        // into it.
        edit.end();
        // The string is the label under which this step appears in the undo history.
        editorController.fireUndoableEditUpdate(edit, "切换三维");

        // State is synchronized before the selection event fires here; some other entry points
        // fire first and synchronize afterwards.
        editorController.synchronizeState(objects);
        ShapeSelectionEvent sse = ShapeSelectionEvent.obtain(editorController.getView(), objects, true);
        editorController.getModel().fireStateChangeEvent(sse);
    }

    /**
     * Applies the preset at position to the current selection by handing it to applyPreset.
     */
    public static void applyEffect(EditorController editorController, int position) {
        EditableObject[] objects = editorController.getSelectedObjects();
        applyPreset(editorController, position, objects);
    }

    /**
     * Positions outside 0 to 20 are ignored with nothing changed or registered; 20 selects a
     * different undo label from the others.
     */
    public static void applyPreset(EditorController editorController, int position, EditableObject[] objects) {
        if (position < 0 || position > 20) return;
        objects = ShapeUtils.filterSelectable(objects);
        // Unlike the other entry points, this group edit is built with an extra true argument.
        CompoundEdit edit = new ObjectEditor.ObjectGroupEdit(editorController, objects, objects, true);
        // setZDepth does the per-object work with the same position number.
        edit.addEdit(setZDepth(editorController, ShapeUtils.expandGroups(objects), position));
        edit.end();
        editorController.fireUndoableEditUpdate(edit, position == 20 ? "无三维效果" : "三维效果");

        editorController.synchronizeState(objects);
        ShapeSelectionEvent sse = ShapeSelectionEvent.obtain(editorController.getView(), objects, true);
        editorController.getModel().fireStateChangeEvent(sse);
    }

    /**
     * Sets 3D colour on the selection through setSurfaceColor, registered under its own undo
     * label.
     */
    public static void applySurfaceColor(EditorController editorController, g colorValue, int index) {
        EditableObject[] objects = ShapeUtils.filterSelectable(editorController.getSelectedObjects());
        CompoundEdit edit = new ObjectEditor.ObjectGroupEdit(editorController, objects, objects);
        edit.addEdit(setSurfaceColor(editorController, ShapeUtils.expandGroups(objects), colorValue, index));
        edit.end();
        editorController.fireUndoableEditUpdate(edit, "三维颜色");

        // Here the selection event fires with false before state is synchronized.
        ShapeSelectionEvent sse = ShapeSelectionEvent.obtain(editorController.getView(), objects, false);
        editorController.getModel().fireStateChangeEvent(sse);
        editorController.synchronizeState(objects);
    }

    /**
     * Passes index and value to setExtrusion, where value counts only for positions 6 and 10.
     */
    public static void applyEffectWithValue(EditorController editorController, int index, float value) {
        EditableObject[] objects = editorController.getSelectedObjects();
        objects = ShapeUtils.filterSelectable(objects);
        CompoundEdit edit = new ObjectEditor.ObjectGroupEdit(editorController, objects, objects);
        edit.addEdit(setExtrusion(editorController, ShapeUtils.expandGroups(objects), index, value));
        edit.end();
        editorController.fireUndoableEditUpdate(edit, "三维效果");
        ShapeSelectionEvent sse = ShapeSelectionEvent.obtain(editorController.getView(), objects, true);
        editorController.getModel().fireStateChangeEvent(sse);
        editorController.synchronizeState(objects);
    }

    /**
     * Applies the perspective flag to the selection through setPerspective.
     */
    public static void applyPerspective(EditorController editorController, boolean enabled) {
        EditableObject[] objects = editorController.getSelectedObjects();
        objects = ShapeUtils.filterSelectable(objects);
        CompoundEdit edit = new ObjectEditor.ObjectGroupEdit(editorController, objects, objects);
        edit.addEdit(setPerspective(editorController, ShapeUtils.expandGroups(objects), enabled));
        edit.end();
        editorController.fireUndoableEditUpdate(edit, "三维效果");

        ShapeSelectionEvent sse = ShapeSelectionEvent.obtain(editorController.getView(), objects, true);
        editorController.getModel().fireStateChangeEvent(sse);
        editorController.synchronizeState(objects);
    }

    // Switches 3D on for the object; returns true if it was already on.
    private static final boolean ensureUpright(EditableObject object) {
        // When 3D is already enabled nothing is written and true is returned at once; callers then
        // mark the object modified.
        if (ShadowHelper.isEnabled(object.getPage(), object.getTypeCodeD(), object.getTopIndex())) return true;
        // Before enabling 3D, a bold flag found in the bottom character attributes is cleared and
        // the result is stored as the shadow index.
        if (CharAttrs.isCharBold(object.getPage(), object.getTypeCodeE(), object.getBottomIndex())) {
            object.setShadowIndex(CharAttrs.setCharFormat(object.getPage(), object.getTypeCodeE(), object.getBottomIndex(), false));
        }
        // Enabling 3D replaces the top index; applyOrder(2) then runs before false is returned to
        // say 3D was off.
        object.setTopIndex(ShadowHelper.setEnabled(object.getPage(), object.getTypeCodeD(), object.getTopIndex(), true));
        object.applyOrder(2);
        return false;
    }

    /**
     * Lowers the Y offset by 5 per call, stopping at exactly -90; invoked by rotate3D for position
     * 2.
     */
    public static final Edit decreaseRoll(EditorController editorController, EditableObject[] objects) {
        ShapeLayoutAction action = new ShapeLayoutAction(editorController, objects, 0);
        for (int i = 0; i < objects.length; i++) {
            EditableObject object = objects[i];
            if (!LayoutHelper.isEditable(object))
                continue;
            if (ensureUpright(object)) {
                object.setModified(true);
            }
            // Same pattern as decreaseTilt, but on the Y offset instead of the X offset.
            float angle = ShadowHelper.getOffsetY(object.getPage(), object.getTypeCodeD(), object.getTopIndex());
            if (angle == -90) continue;
            object.setTopIndex(ShadowHelper.setOffsetY(object.getPage(), object.getTypeCodeD(), object.getTopIndex(), angle - 5));
            object.setDirty(true);
            ((ShapeObject) object).getLayoutCache().setChanged(true);
            object.getListenerSet().invalidate();
        }
        return action;
    }

    /**
     * Writes a transparency value: position 1 gives 0.7, position 2 gives 0.4, and any other
     * position gives 1.
     */
    public static final Edit setOpacity(EditorController editorController, EditableObject[] objects, int position) {
        ShapeLayoutAction action = new ShapeLayoutAction(editorController, objects, 0);
        for (int i = 0; i < objects.length; i++) {
            EditableObject object = objects[i];
            if (!LayoutHelper.isEditable(object))
                continue;
            if (ensureUpright(object)) {
                object.setModified(true);
            }
            float opacity = 1F;
            if (position == 1) opacity = 0.7F;
            else if (position == 2) opacity = 0.4F;

            object.setTopIndex(ShadowHelper.setTransparency(object.getPage(), object.getTypeCodeD(), object.getTopIndex(), opacity));

            ((ShapeObject) object).getLayoutCache().setChanged(true);
        }
        return action;
    }

    /**
     * Routes position 1 to increaseRoll, 2 to decreaseRoll, 3 to decreaseTilt and 4 to
     * increaseTilt.
     */
    public static void rotate3D(EditorController editorController, int position) {
        EditableObject[] objects = ShapeUtils.filterSelectable(editorController.getSelectedObjects());
        // The group edit is built before the null check on objects, so a null selection array
        // reaches its constructor.
        CompoundEdit edit = new ObjectEditor.ObjectGroupEdit(editorController, objects, objects);
        if (objects != null) {
            Edit edit1 = null;
            if (position == 1) {
                edit1 = increaseRoll(editorController, ShapeUtils.expandGroups(objects));
            } else if (position == 2) {
                edit1 = decreaseRoll(editorController, ShapeUtils.expandGroups(objects));
            } else if (position == 4) {
                edit1 = increaseTilt(editorController, ShapeUtils.expandGroups(objects));
            } else if (position == 3) {
                edit1 = decreaseTilt(editorController, ShapeUtils.expandGroups(objects));
            }
            // Any other position leaves edit1 null, so nothing is registered for undo and state is
            // not synchronized, but the selection event below still fires.
            if (edit1 != null) {
                edit.addEdit(edit1);
                edit.end();
                editorController.fireUndoableEditUpdate(edit, "三维旋转");
                editorController.synchronizeState(objects);
            }
            ShapeSelectionEvent sse = ShapeSelectionEvent.obtain(editorController.getView(), objects, true);
            editorController.getModel().fireStateChangeEvent(sse);
        }
    }

    /**
     * Raises the Y offset by 5 per call and stops once it equals exactly 90; invoked by rotate3D
     * for position 1.
     */
    public static final Edit increaseRoll(EditorController editorController, EditableObject[] objects) {
        ShapeLayoutAction action = new ShapeLayoutAction(editorController, objects, 0);
        for (int i = 0; i < objects.length; i++) {
            EditableObject object = objects[i];
            if (!LayoutHelper.isEditable(object))
                continue;
            if (ensureUpright(object)) {
                object.setModified(true);
            }
            float angle = ShadowHelper.getOffsetY(object.getPage(), object.getTypeCodeD(), object.getTopIndex());
            // Example: 85 becomes 90, and later calls skip the object without marking it dirty.
            if (angle == 90) continue;
            object.setTopIndex(ShadowHelper.setOffsetY(object.getPage(), object.getTypeCodeD(), object.getTopIndex(), angle + 5));
            object.setDirty(true);
            ((ShapeObject) object).getLayoutCache().setChanged(true);
            object.getListenerSet().invalidate();
        }
        return action;
    }

    /**
     * Passes position straight to ShadowHelper.setType with no range check; invoked by applyTurn.
     */
    public static final Edit setShadeLevel(EditorController editorController, EditableObject[] objects, int position) {
        ShapeLayoutAction action = new ShapeLayoutAction(editorController, objects, 0);
        for (int i = 0; i < objects.length; i++) {
            EditableObject object = objects[i];
            if (!LayoutHelper.isEditable(object))
                continue;
            if (ensureUpright(object)) {
                object.setModified(true);
            }
            object.setTopIndex(ShadowHelper.setType(object.getPage(), object.getTypeCodeD(), object.getTopIndex(), position));
            ((ShapeObject) object).getLayoutCache().setChanged(true);
        }
        return action;
    }

    /**
     * Applies one of the rotation presets in applyRotationPreset to the selection.
     */
    public static void applyRoll(EditorController editorController, int position) {
        EditableObject[] objects = ShapeUtils.filterSelectable(editorController.getSelectedObjects());
        CompoundEdit edit = new ObjectEditor.ObjectGroupEdit(editorController, objects, objects);
        edit.addEdit(applyRotationPreset(editorController, ShapeUtils.expandGroups(objects), position));
        edit.end();
        editorController.fireUndoableEditUpdate(edit, "三维效果");

        editorController.synchronizeState(objects);
        editorController.getModel().fireStateChangeEvent(ShapeSelectionEvent.obtain(editorController.getView(), objects, true));
    }

    /**
     * Raises the X offset by 5 per call, capped by the exact-90 check; invoked by rotate3D for
     * position 4.
     */
    public static final Edit increaseTilt(EditorController editorController, EditableObject[] objects) {
        ShapeLayoutAction action = new ShapeLayoutAction(editorController, objects, 0);
        for (int i = 0; i < objects.length; i++) {
            EditableObject object = objects[i];
            if (!LayoutHelper.isEditable(object))
                continue;
            if (ensureUpright(object)) {
                object.setModified(true);
            }
            float angle = ShadowHelper.getOffsetX(object.getPage(), object.getTypeCodeD(), object.getTopIndex());
            if (angle == 90) continue;
            object.setTopIndex(ShadowHelper.setOffsetX(object.getPage(), object.getTypeCodeD(), object.getTopIndex(), angle + 5));
            object.setDirty(true);
            ((ShapeObject) object).getLayoutCache().setChanged(true);
            object.getListenerSet().invalidate();
        }
        return action;
    }

    /**
     * Writes a distance of 0.5 and then an angle chosen by position: 0 gives 135, 1 gives 90, 2
     * gives 45, 3 gives 180, 5 gives -360, 6 gives -135, 7 gives -90 and 8 gives -45.
     */
    public static final Edit applyRotationPreset(EditorController editorController, EditableObject[] objects, int position) {
        ShapeLayoutAction action = new ShapeLayoutAction(editorController, objects, 0);
        for (int i = 0; i < objects.length; i++) {
            EditableObject object = objects[i];
            if (!LayoutHelper.isEditable(object))
                continue;
            if (ensureUpright(object)) {
                object.setModified(true);
            }
            // The 0.5 distance is written for every position, including ones the switch does not
            // handle, which keep their old angle.
            object.setTopIndex(ShadowHelper.setDistance(object.getPage(), object.getTypeCodeD(), object.getTopIndex(), 0.5f));
            switch (position) {
                case 0:
                    object.setTopIndex(ShadowHelper.setAngle(object.getPage(), object.getTypeCodeD(), object.getTopIndex(), 135f));
                    break;
                case 1:
                    object.setTopIndex(ShadowHelper.setAngle(object.getPage(), object.getTypeCodeD(), object.getTopIndex(), 90f));
                    break;
                case 2:
                    object.setTopIndex(ShadowHelper.setAngle(object.getPage(), object.getTypeCodeD(), object.getTopIndex(), 45f));
                    break;
                case 3:
                    object.setTopIndex(ShadowHelper.setAngle(object.getPage(), object.getTypeCodeD(), object.getTopIndex(), 180f));
                    break;
                case 4:
                    // Position 4 overrides the 0.5 just written with a distance of 0 and sets the
                    // angle to 0.
                    object.setTopIndex(ShadowHelper.setDistance(object.getPage(), object.getTypeCodeD(), object.getTopIndex(), 0f));
                    object.setTopIndex(ShadowHelper.setAngle(object.getPage(), object.getTypeCodeD(), object.getTopIndex(), 0f));
                    break;
                case 5:
                    object.setTopIndex(ShadowHelper.setAngle(object.getPage(), object.getTypeCodeD(), object.getTopIndex(), -360f));
                    break;
                case 6:
                    object.setTopIndex(ShadowHelper.setAngle(object.getPage(), object.getTypeCodeD(), object.getTopIndex(), -135f));
                    break;
                case 7:
                    object.setTopIndex(ShadowHelper.setAngle(object.getPage(), object.getTypeCodeD(), object.getTopIndex(), -90f));
                    break;
                case 8:
                    object.setTopIndex(ShadowHelper.setAngle(object.getPage(), object.getTypeCodeD(), object.getTopIndex(), -45f));
                    break;
                default:
                    break;
            }
            object.setDirty(true);
            ((ShapeObject) object).getLayoutCache().setChanged(true);
        }
        return action;
    }

    /**
     * Passes type to arrangeInGrid as its grid position (0 to 8, centre 4).
     */
    public static void setBevel(EditorController editorController, final int type) {
        EditableObject[] objects = ShapeUtils.filterSelectable(editorController.getSelectedObjects());
        CompoundEdit edit = new ObjectEditor.ObjectGroupEdit(editorController, objects, objects);
        edit.addEdit(arrangeInGrid(editorController, ShapeUtils.expandGroups(objects), type));
        edit.end();
        editorController.fireUndoableEditUpdate(edit, "三维效果");

        editorController.synchronizeState(objects);
        editorController.getModel().fireStateChangeEvent(ShapeSelectionEvent.obtain(editorController.getView(), objects, false));
    }

    /**
     * Switches 3D on for the given objects, and back off when all editable ones are free-form.
     */
    public static final Edit normalizeSelection(EditorController editorController, EditableObject[] objects) {
        // A null array returns the empty action at once instead of failing at objects.length.
        ShapeLayoutAction action = new ShapeLayoutAction(editorController, objects, 0);
        if (objects == null) return action;
        int length = objects.length;
        // Collects the editable objects, and while doing so notes whether at least one is
        // free-form and at least one is not.
        ArrayList list = new ArrayList();
        boolean hasFreeForm = false, hasBox = false;
        for (int i = 0; i < length; i++) {
            EditableObject object = objects[i];
            if (!LayoutHelper.isEditable(object))
                continue;
            list.add(object);
            // Once both kinds have been seen the classification is skipped, since the flags can no
            // longer change.
            if (!hasFreeForm || !hasBox) {
                if (CurveUtil.isFreeForm(object)) hasFreeForm = true;
                else hasBox = true;
            }
        }
        // The filtered list is copied into a typed array so the second pass only visits editable
        // objects.
        EditableObject[] objectsArray = (EditableObject[]) list.toArray(new EditableObject[0]);
        for (EditableObject object : objectsArray) {
            if (!LayoutHelper.isEditable(object)) {
                if (CharAttrs.isCharBold(object.getPage(), object.getTypeCodeE(), object.getBottomIndex())) {
                    object.setShadowIndex(CharAttrs.setCharFormat(object.getPage(), object.getTypeCodeE(), object.getBottomIndex(), false));
                    object.setModified(true);
                }
                object.setDirty(true);
                continue;
            }
            // When every editable object is free-form, 3D is switched on by ensureUpright and then
            // switched off again; when none is free-form, or the kinds are mixed, each object just
            // has 3D switched on. An empty selection leaves both flags false and the loop does
            // nothing.
            if (!hasFreeForm || !hasBox) {
                if (hasFreeForm) {
                    if (ensureUpright(object)) {
                        object.setModified(true);
                    }
                    // Disabling comes after ensureUpright so that its bold clearing and
                    // applyOrder(2) still run for an object whose 3D was off.
                    object.setTopIndex(ShadowHelper.setEnabled(object.getPage(), object.getTypeCodeD(), object.getTopIndex(), false));
                } else {
                    if (ensureUpright(object)) {
                        object.setModified(true);
                    }
                }
            } else {
                if (ensureUpright(object)) {
                    object.setModified(true);
                }
            }

            // Each object reaching this point is marked dirty whichever branch it took.
            object.setDirty(true);
        }
        return action;
    }

    /**
     * Applies a numbered preset by passing position together with the object's current style from
     * getStyle to ShadowHelper.applyPreset; invoked by applyPreset.
     */
    public static final Edit setZDepth(EditorController editorController, EditableObject[] objects, int position) {
        ShapeLayoutAction action = new ShapeLayoutAction(editorController, objects, 0);
        for (int i = 0; i < objects.length; i++) {
            EditableObject object = objects[i];
            if (!LayoutHelper.isEditable(object))
                continue;
            if (ensureUpright(object)) {
                object.setModified(true);
            }
            // The style is read from the same top index the preset is written to, so it reflects
            // any change ensureUpright just made.
            object.setTopIndex(ShadowHelper.applyPreset(object.getPage(), object.getTypeCodeD(), object.getTopIndex(), position,
                    ShadowHelper.getStyle(object.getPage(), object.getTypeCodeD(), object.getTopIndex())));
            object.setDirty(true);
            ((ShapeObject) object).getLayoutCache().setChanged(true);
            object.getListenerSet().invalidate();
        }
        return action;
    }

    /**
     * Runs setOpacity on the selection, so position picks the transparency level.
     */
    public static void applyDepth(EditorController editorController, int position) {
        EditableObject[] objects = editorController.getSelectedObjects();
        objects = ShapeUtils.filterSelectable(objects);
        CompoundEdit edit = new ObjectEditor.ObjectGroupEdit(editorController, objects, objects);
        edit.addEdit(setOpacity(editorController, ShapeUtils.expandGroups(objects), position));

        edit.end();
        editorController.fireUndoableEditUpdate(edit, "三维效果");

        editorController.synchronizeState(objects);
        editorController.getModel().fireStateChangeEvent(ShapeSelectionEvent.obtain(editorController.getView(), objects, false));
    }

    /**
     * Passes index to setShadeLevel for the selection and fires the selection event with false.
     */
    public static void applyTurn(EditorController editorController, int index) {
        EditableObject[] objects = editorController.getSelectedObjects();
        objects = ShapeUtils.filterSelectable(objects);
        CompoundEdit edit = new ObjectEditor.ObjectGroupEdit(editorController, objects, objects);
        edit.addEdit(setShadeLevel(editorController, ShapeUtils.expandGroups(objects), index));
        edit.end();
        editorController.fireUndoableEditUpdate(edit, "三维效果");

        editorController.synchronizeState(objects);
        editorController.getModel().fireStateChangeEvent(ShapeSelectionEvent.obtain(editorController.getView(), objects, false));
    }
}
