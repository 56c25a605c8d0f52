/*
 * Applies format presets, margins, line widths and line flag changes to the selected shape
 * objects, each as one undoable step. Every public entry point follows one order. It filters the
 * selection with filterSelectable, and expands groups where the change must reach group members.
 * It then builds a group edit over the selection and creates each per-change edit before the
 * objects change. Finally it ends the compound and fires the undo update with a fixed label, a
 * state change event with code 147 and, in most paths, synchronizeState. The private helpers each
 * pair one edit with one change, and applyEditsToObjects closes three of the entry points.
 */
package app.shape.edit;

import emo.commonkit.FillAttrKit;
import emo.commonkit.MeasureUtil;
import emo.commonkit.ShapeUtils;
import app.doors.AttributeTable;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.graphics.ShapeSelectionEvent;
import emo.elbow.ShapeObject;
import emo.drawing.shape.ShapeHelper;
import emo.graphics.shape.animation.AnimationObject;
import emo.g.style.BulletAttrs;
import app.shape.edit.ShapeLayoutAction;

public class ObjectFormatOps {
    /**
     * Each object with a color, other than type 24, gets a FillColorEdit recorded before its line
     * colour row changes. The edit is added to compound ahead of the change so undo can restore the old
     * row. A null array returns compound unchanged.
     */
    private static CompoundEdit applyEditsToObjects(CompoundEdit compound, AttributeTable attrs, EditableObject[] objects) {
        if (objects == null) {
            return compound;
        }
        int n = objects.length;
        for (int i = 0; i < n; i++) {
            EditableObject eo = objects[i];
            int id0 = eo.getTypeCodeB();
            int id1 = eo.getLineColorIndex(); // the row FillColorEdit mode 1 records and restores (getAuxType, setLayerIndex2)
            // Objects of type 24 and objects with an empty line colour get neither an edit nor a
            // flag change.
            if (eo.getObjectType() != 24 && !FillAttrKit.isEmptyColor(attrs, id0, id1)) {
                ObjectEditor.FillColorEdit fe = new ObjectEditor.FillColorEdit(attrs, eo, 1);

                compound.addEdit(fe);
                eo.setLineFillIndex(eo.getHandlerSet().setFillFlag(attrs, id0, id1, true)); // choice: the line flag (-233) on the line painter, as ShapeObject:1457
            }
        }
        return compound;
    }

    private static final Edit createEditForObjects(AttributeTable attrs, EditableObject[] objects, int n) {
        // The -202 edit is created before ShapeFlags.applyStyle changes the objects.
        // createSizeEdit and applyStyleEdit follow the same order with -201 and -200.
        Edit edit = new ObjectEditor.ObjectScaleEdit(attrs, objects, -202);

        ShapeFlags.applyStyle(objects, n);
        return edit;
    }

    private static final Edit applyStyleEdit(EditorController controller, AttributeTable attrs, EditableObject[] objects, int n) {
        Edit edit = new ObjectEditor.ObjectScaleEdit(attrs, objects, -200);

        applyFontSizes(controller, attrs, objects, n);
        return edit;
    }

    public static final Edit applyFormatToObjects(EditorController controller, EditableObject[] objects, int n) {
        Edit edit = new ShapeLayoutAction(controller, objects, 10);
        // one row per preset: fill, start, end and last index
        int[][] formatOptions = new int[11][];

        formatOptions[0] = new int[]{0, 0, -1, -1};
        formatOptions[1] = new int[]{0, 2, -1, 4};
        formatOptions[2] = new int[]{2, 0, 4, -1};
        formatOptions[3] = new int[]{2, 2, 4, 4};
        formatOptions[4] = new int[]{0, 1, -1, 4};
        formatOptions[5] = new int[]{1, 0, 4, -1};
        formatOptions[6] = new int[]{1, 1, 4, 4};
        formatOptions[7] = new int[]{4, 1, 4, 4};
        formatOptions[8] = new int[]{1, 4, 4, 4};
        formatOptions[9] = new int[]{4, 4, 4, 4};
        formatOptions[10] = new int[]{5, 5, 4, 4};
        // n must be between 0 and 10, or this lookup throws ArrayIndexOutOfBoundsException.
        // Example: n 3 gives fill 2, start 2, end 4 and last 4, while n 0 gives fill 0, start 0
        // and -1 for both end and last.
        int[] options = formatOptions[n];
        int fillIndex = options[0];
        int startIndex = options[1];
        int endIndex = options[2];
        int lastIndex = options[3];
        int len = objects.length;
        // Null, non-formattable, unstyled and locked objects are skipped without notice. Only the
        // objects actually changed get change flag 1, and the returned edit was built before any
        // of them changed.
        for (int i = 0; i < len; i++) {
            if (objects[i] != null) {
                if (objects[i].isFormattable()) {
                    ShapeObject shape = objects[i].getShape();
                    if (shape.isStyled()) {
                        if (!ShapeHelper.isLocked(objects[i])) {
                            shape.setFillIndex(fillIndex);
                            shape.setEndIndex(endIndex);
                            shape.setStartIndex(startIndex);
                            shape.setLastIndex(lastIndex);
                            objects[i].setChangeFlag(1);
                        }
                    }
                }
            }
        }
        return edit;
    }

    public static final void applyMargins(EditorController controller, float x, float y, float w, float h) {
        EditableObject[] objects = controller.getSelectedObjects();
        int l = objects == null ? 0 : objects.length;
        // A single non-formattable object cancels the whole call before any edit exists, leaving
        // the entire selection as it was.
        for (int j = 0; j < l; j++) {
            if (!objects[j].isFormattable()) {
                return;
            }
        }
        objects = ShapeUtils.filterSelectable(objects);
        l = objects != null ? objects.length : 0;
        // If filtering leaves nothing, nothing is recorded or fired.
        if (l == 0) {
            return;
        }
        CompoundEdit edit = new ObjectEditor.ObjectGroupEdit(controller, objects, objects, true);

        // The bounds edit and the layout action are both created before ShapeFlags changes the
        // objects. The layout action is added to the group only after the change.
        edit.addEdit(ShapeHelper.createBoundsEdit(objects));
        Edit ele = new ShapeLayoutAction(controller, objects, 10, true);

        // Each value is multiplied by 100 before MeasureUtil.toPoints, then rounded and divided by
        // 100, which keeps two decimals. For example, a converted 1234.56 rounds to 1235 and
        // becomes 12.35.
        x = MeasureUtil.toPoints(x * 100.0F, 1);
        x = Math.round(x) / 100.0F;
        y = MeasureUtil.toPoints(y * 100.0F, 1);
        y = Math.round(y) / 100.0F;
        w = MeasureUtil.toPoints(w * 100.0F, 1);
        w = Math.round(w) / 100.0F;
        h = MeasureUtil.toPoints(h * 100.0F, 1);
        h = Math.round(h) / 100.0F;
        ShapeFlags.applyMargins(objects, x, y, w, h);
        ShapeFlags.refresh(objects, controller.getView());
        edit.addEdit(ele);
        edit.end();

        controller.getModel().fireUndoableEditUpdate(edit, "\u5BF9\u8C61\u683C\u5F0F");
        // The event flag is true here, as in applyFormatPreset and applySizeToObjects.
        // applyFormatToSelection and applyStyleToSelection pass false.
        controller.getModel().fireStateChangeEvent(ShapeSelectionEvent.obtain(controller.getView(), objects, true, 147));

        controller.synchronizeState(objects);
        // After the events, the holders get update code 16, and then the editor bounds are reset.
        controller.updateHolder(objects, 16);
        controller.getView().resetEditorBounds();
    }

    public static final void applyFormatPreset(EditorController controller, int n) {
        EditableObject[] objects = controller.getSelectedObjects();
        int l = objects == null ? 0 : objects.length;
        for (int j = 0; j < l; j++) {
            if (!objects[j].isFormattable()) {
                return;
            }
        }
        objects = ShapeUtils.filterSelectable(objects);
        l = objects != null ? objects.length : 0;
        if (l == 0) {
            return;
        }
        CompoundEdit edit = new ObjectEditor.ObjectGroupEdit(controller, objects, objects, true);

        edit.addEdit(ShapeHelper.createBoundsEdit(objects));
        Edit ele = new ShapeLayoutAction(controller, objects, 10, true);

        // The checks, edit order and events are the same as in applyMargins; only this
        // ShapeFlags.applyPreset step differs.
        ShapeFlags.applyPreset(objects, n);
        ShapeFlags.refresh(objects, controller.getView());
        edit.addEdit(ele);
        edit.end();

        controller.getModel().fireUndoableEditUpdate(edit, "\u5BF9\u8C61\u683C\u5F0F");
        controller.getModel().fireStateChangeEvent(ShapeSelectionEvent.obtain(controller.getView(), objects, true, 147));

        controller.synchronizeState(objects);
        controller.updateHolder(objects, 16);
        controller.getView().resetEditorBounds();
    }

    public static final void applyFormatToSelection(EditorController controller, int n, EditableObject[] selection) {
        EditableObject[] objects = ShapeUtils.filterSelectable(selection);
        // Attribute rows come from the record cache of the active cell sheet's owner, and the same
        // table feeds both edits.
        AttributeTable attrs = controller.getActiveCellSheet().getOwner().getRecordCache();

        selection = objects;
        // The group edit keeps the filtered selection, while the style and line flag edits act on
        // the group-expanded objects.
        objects = ShapeUtils.expandGroups(selection);
        CompoundEdit compound = new ObjectEditor.ObjectGroupEdit(controller, selection, selection);
        Edit edit = createEditForObjects(attrs, objects, n);

        compound.addEdit(edit);
        compound = applyEditsToObjects(compound, attrs, objects);

        compound.end();
        controller.fireUndoableEditUpdate(compound, "\u5BF9\u8C61\u683C\u5F0F");
        controller.getModel().fireStateChangeEvent(ShapeSelectionEvent.obtain(controller.getView(), selection, false, 147));
        controller.synchronizeState(selection);
    }

    private static final Edit createSizeEdit(AttributeTable attrs, EditableObject[] objects, int n) {
        Edit edit = new ObjectEditor.ObjectScaleEdit(attrs, objects, -201);

        ShapeFlags.applyCompoundType(objects, n);
        return edit;
    }

    public static final void applySizePreset(EditorController controller, int n) {
        // applySizePreset and applyFormatToSelection share one path; n is passed on as the dash
        // style index.
        applyFormatToSelection(controller, n, controller.getSelectedObjects());
    }

    public static final void applySizeToObjects(EditorController controller, int n, EditableObject[] selection) {
        // n goes to the line width table, while n1, the compound type mapped from it, goes to
        // createSizeEdit.
        int n1 = ShapeFlags.toCompoundType(n);
        AttributeTable attrs = controller.getActiveCellSheet().getOwner().getRecordCache();
        EditableObject[] objects = ShapeUtils.filterSelectable(selection);
        selection = objects;
        objects = ShapeUtils.expandGroups(selection);
        CompoundEdit compound = new ObjectEditor.ObjectGroupEdit(controller, selection, selection);
        // Three edits are added in order: line widths (-200), compound type (-201), then the line
        // flag edits. Each one is created before its change is made.
        Edit edit = applyStyleEdit(controller, attrs, objects, n);

        compound.addEdit(edit);
        edit = createSizeEdit(attrs, objects, n1);
        compound.addEdit(edit);
        compound = applyEditsToObjects(compound, attrs, objects);
        compound.end();

        controller.fireUndoableEditUpdate(compound, "\u5BF9\u8C61\u683C\u5F0F");
        controller.getModel().fireStateChangeEvent(ShapeSelectionEvent.obtain(controller.getView(), selection, true, 147));
        controller.synchronizeState(selection);
    }

    private static final void applyFontSizes(EditorController controller, AttributeTable attrs, EditableObject[] objects, int n) {
        // The table is indexed by n from 0 to 12. Entries 9 to 12 repeat earlier widths and apply
        // only to objects that pass supportsCompoundLine. Example: n 4 sets 1.5 on every object
        // except type 24, while n 10 sets 4.5 only on objects passing supportsCompoundLine.
        float[] fontSizes = new float[]{0.25F, 0.5F, 0.75F, 1.0F, 1.5F, 2.25F, 3.0F, 4.5F, 6.0F, 3.0F, 4.5F, 4.5F, 6.0F};

        boolean editing = controller.getView().isEditing();
        int len = objects.length;

        for (int i = 0; i < len; i++) {
            if (n <= 8 || ShapeFlags.supportsCompoundLine(objects[i])) {
                if (objects[i].getObjectType() != 24) {
                    objects[i].setLineWidthIndex(BulletAttrs.setBulletSize(attrs, objects[i].getLineAttrRow(), objects[i].getLineAttrIndex(), fontSizes[n]));
                    if (objects[i].hasText()) {
                        // Objects with text are laid out again after the width change. While the
                        // view is editing, the editor bounds are reset once for each such object.
                        objects[i].updateLayout(controller);
                        if (editing) {
                            controller.getView().resetEditorBounds();
                        }
                    }
                    objects[i].setChangeFlag(1);
                    ShapeObject shape = objects[i].getShape();
                    // Animation shapes with a value list also get the raw width set directly on
                    // the shape, and are marked as changed.
                    if ((shape != null) && (shape instanceof AnimationObject)) {
                        AnimationObject shape2 = (AnimationObject) shape;

                        if (shape2.hasValueList()) {
                            shape2.setLineWidth(fontSizes[n]);
                            shape2.setLineWidthChanged(true);
                        }
                    }
                }
            }
        }
    }

    public static final void applyCellSize(EditorController controller, int n) {
        // This uses the current selection; applySizeToObjects does the filtering.
        applySizeToObjects(controller, n, controller.getSelectedObjects());
    }

    public static final void applyStyleToSelection(EditorController controller, int n) {
        EditableObject[] objects = ShapeUtils.filterSelectable(controller.getSelectedObjects());
        EditableObject[] selection = objects;
        objects = ShapeUtils.expandGroups(objects);
        CompoundEdit compound = new ObjectEditor.ObjectGroupEdit(controller, selection, selection);
        // The preset table is applied to the expanded objects. The attribute table is fetched
        // afterwards, and the line flag edits follow.
        Edit edit = applyFormatToObjects(controller, objects, n);

        compound.addEdit(edit);
        AttributeTable attrs = controller.getActiveCellSheet().getOwner().getRecordCache();

        compound = applyEditsToObjects(compound, attrs, objects);
        compound.end();
        controller.fireUndoableEditUpdate(compound, "\u5BF9\u8C61\u683C\u5F0F");
        // This path ends at the state change event without calling synchronizeState.
        controller.getModel().fireStateChangeEvent(ShapeSelectionEvent.obtain(controller.getView(), selection, false, 147));
    }
}
