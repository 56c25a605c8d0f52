/*
 * Rotates and mirrors editable shapes and wraps each change in an undoable compound edit. rotate
 * gives each shape a new angle. flipHorizontal and flipVertical toggle a shape's flip state and
 * then mirror its geometry through mirrorAll and the recursive mirrorShape, which reflects group
 * children across their parent's centre. All three share the same connector handling: elements of
 * a shape that have no bound editor are detached as elbow connectors, then relinked once each,
 * then reattached to their shape. The public entry points pass the resulting edit to the
 * controller, and RotateEdit replays a flip on undo and redo.
 */
package app.shape.edit;

import emo.commonkit.ChartUtils;
import emo.commonkit.FillAttrKit;
import emo.commonkit.ShapeUtils;
import emo.commonkit.ShapeUtils2;
import app.doors.AttributeTable;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.doors.undo.PasteResult;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.editor.control.ViewController;
import emo.main.MainApp;
import emo.graphics.ShapeSelectionEvent;
import emo.drawing.shape.GroupShape;
import emo.drawing.shape.ShapeHelper;
import emo.drawing.shape.ObjectContainer;
import app.shape.edit.ObjectEditor.ObjectGroupEdit;
import emo.wp.model.edit.StyleEdit;
import emo.elbow.ElbowConnector;
import emo.elbow.ShapeObject;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import app.shape.edit.ShapeLayoutAction;

/**
 * Holds only static operations plus the nested RotateEdit and keeps no state between calls.
 */
public class ObjectRotator {

    /**
     * Relative rotation by +90 degrees: dir 1 makes rotate add the angle to each shape's
     * getBaseline value.
     */
    public static Edit rotateClockwise(EditorController ec, EditableObject[] ss) {
        return rotate(ec, ss, 90.0F, 1);
    }

    /**
     * Rotates each shape in ss that LayoutHelper.canRotate accepts, repositions the shapes inside
     * their owning canvas and returns one CompoundEdit. That edit holds the style edit, the first
     * layout action, the reposition edit and the second layout action, in that order. Any dir
     * other than 2 is relative: with a baseline of 30, rotateClockwise gives 120 and
     * rotateCounterClockwise gives -60. With dir 2 the angle is stored as given, so rotateShapesBy
     * with 45 gives 45. ss must hold at least one object because ss[0] picks the canvas.
     */
    public static Edit rotate(EditorController ec, EditableObject[] ss, float angle, int dir) {
        ViewController view = ec.getView();
        CompoundEdit compositeEdit = new ObjectGroupEdit(ec, ss, ss);

        // The style edit and both layout actions are built before any angle changes and are added
        // to the compound edit only after the rotation.
        Edit fillEdit = LayoutHelper.createStyleEdit(ss);
        ShapeLayoutAction propEdit1 = new ShapeLayoutAction(ec, ss, 0, true);

        // The second layout action covers the group-expanded list, so shapes nested inside groups
        // are included as well as the top-level selection.
        EditableObject[] expanded = ShapeUtils.expandGroups(ss);
        ShapeLayoutAction propEdit2 = new ShapeLayoutAction(ec, expanded, 4);

        ElbowConnector connector;
        Set<EditableObject> connectors = null;
        int n = ss.length;

        // Optional frame for the shapes. It stays null for app types other than 0 and 3, and
        // setFrameBounds is then skipped.
        com.android.a.a.d.p.b f = null;
        if (view.getAppType() == 0) {
            f = MainApp.getInstance().getMainControl().getSsMainControl().getViewBounds(view);
        }
        if (view.getAppType() == 3) {
            f = ChartUtils.getMediatorBounds(view);
        }

        for (int i = 0; i < n; i++) {
            // Shapes that canRotate rejects keep their angle and are not scanned for connectors
            // here. They still get frame bounds, a refresh and the later relink pass.
            if (LayoutHelper.canRotate(ss[i], ec.getView())) {
                // mode 2 sets the angle directly, otherwise it is added to the current one
                if (dir != 2)
                    ss[i].setAngleFlag(angle + ss[i].getBaseline(), true);
                else
                    ss[i].setAngleFlag(angle, true);
                // After each angle change the subtree flag is set and the anchor state cleared,
                // the same pair of calls mirrorShape makes after a flip.
                AnchorTool.setSubtreeFlag(ss[i], true);
                AnchorTool.setAnchorState(false, null, null, false);
                ss[i].setController(ec);
                ss[i].setLocked3(true);

                Enumeration<EditableObject> objs = ss[i].elements();
                if (objs != null) {
                    while (objs.hasMoreElements()) {
                        EditableObject obj = objs.nextElement();
                        // Elements with a bound editor are skipped. Every other element is treated
                        // as an elbow connector, so its paint bounds must be an ElbowConnector or
                        // the cast fails.
                        if (obj.getBoundEditor() != null) {
                            continue;
                        }

                        // is a connector, detach now and attach later
                        if (connectors == null) {
                            // The set is created lazily and removes duplicates: a connector
                            // joining two rotated shapes is detached from each shape but collected
                            // only once.
                            connectors = new HashSet<>();
                        }
                        connectors.add(obj);
                        connector = (ElbowConnector) obj.getPaintBounds();
                        connector.detachShape(ss[i]);
                    }
                }
            }

            if (f != null) CanvasLayout.setFrameBounds(f, ss[i]);
            LayoutHelper.refresh(ss[i]);
        }

        // Each collected connector recomputes its points exactly once, after the loop above has
        // processed every shape.
        if (connectors != null) {
            for (EditableObject obj1 : connectors) {
                connector = (ElbowConnector) obj1.getPaintBounds();
                connector.relinkPoints(obj1);
            }
        }


        // Reattaches each connector element of every shape in ss, including shapes that canRotate
        // rejected, and refreshes each connector.
        for (int i = 0, n2 = ss.length; i < n2; i++) {
            Enumeration<EditableObject> objs = ss[i].elements();
            if (objs != null) {
                while (objs.hasMoreElements()) {
                    EditableObject obj = objs.nextElement();
                    if (obj.getBoundEditor() != null) {
                        continue;
                    }

                    connector = (ElbowConnector) obj.getPaintBounds();
                    connector.relinkShape(obj, ss[i]);
                    LayoutHelper.refresh(obj);
                }
            }
        }

        compositeEdit.addEdit(fillEdit);
        compositeEdit.addEdit(propEdit1);

        // The owning canvas is looked up from the first shape only. repositionObjects receives it
        // even when it is null, but the refresh is skipped in that case.
        ObjectContainer container = CanvasLayout.findOwningCanvas(ss[0]);
        compositeEdit.addEdit(CanvasLayout.repositionObjects(ec, container, ss));
        if (container != null) LayoutHelper.refresh(container);

        compositeEdit.addEdit(propEdit2);

        // The compound edit is closed once all four parts are added. The selection event and
        // updateHolder run afterwards, on the rotated shapes.
        compositeEdit.end();

        if (ec != null) {
            ShapeSelectionEvent e = ShapeSelectionEvent.obtain(view, ss, true);
            ec.getModel().fireStateChangeEvent(e);
            ec.updateHolder(ss, 4);
        }
        return compositeEdit;
    }

    public static void rotateSelectedClockwise(EditorController ec) {
        // Rotates the current selection and hands the edit to the controller under the label 旋转对象.
        ec.fireUndoableEditUpdate(
                rotateClockwise(ec, ec.getSelectedObjects()), "旋转对象");
    }

    /**
     * Absolute rotation: dir 2 makes rotate store degree as the angle without adding the baseline.
     */
    public static void rotateShapesBy(EditorController ec, EditableObject[] ss, float degree) {
        ec.fireUndoableEditUpdate(
                rotate(ec, ss, degree, 2), "旋转对象");
    }

    /**
     * Undo record for a flip. After the inherited undo or redo succeeds, it runs the same flip
     * again in both directions rather than a separate inverse.
     */
    static class RotateEdit extends PasteResult {
        private EditableObject[] shapes;
        /**
         * true replays flipHorizontal, false replays flipVertical.
         */
        private boolean horizontal;
        EditorController control;

        public RotateEdit(EditorController controller, EditableObject shapes[], boolean horizontal) {
            this.shapes = shapes;
            this.horizontal = horizontal;
            this.control = controller;
        }

        /**
         * The compound edit that the flip method returns here is discarded, and the cursor is
         * reset afterwards.
         */
        private void reapply() {
            if (horizontal) {
                flipHorizontal(control, shapes);
            } else {
                flipVertical(control, shapes);
            }
            control.resetCursor();
        }

        @Override
        public void clear() {
            shapes = null;
        }

        @Override
        public boolean redo() {
            // A false result from the base class stops the replay, so the flip is repeated only
            // when the inherited step succeeded.
            if (!super.redo()) return false;
            reapply();
            return true;
        }

        @Override
        public boolean undo() {
            if (!super.undo()) return false;
            reapply();
            return true;
        }
    }

    /**
     * Mirrors obj and all its descendants, each across its own centre, on the axes reported by its
     * isFlagH and isFlagI. With ok true a parent is mirrored before its children, and with ok
     * false the children go first. Special-type objects are not mirrored themselves, but their
     * children still are.
     */
    public static void flipGroup(EditableObject obj, boolean ok) {
        EditableObject[] son = obj.getChildren();

        if (ok) {
            if (!ShapeUtils2.isSpecialType(obj.getState(), false)) {
                mirrorAcrossCenter(obj, obj.isFlagH(), obj.isFlagI());
            }
            if (son != null) {
                for (int i = 0, n = son.length; i < n; i++) {
                    flipGroup(son[i], ok);
                }
            }
        } else {
            if (son != null) {
                for (EditableObject obj1 : son) {
                    flipGroup(obj1, ok);
                }
            }
            if (!ShapeUtils2.isSpecialType(obj.getState(), false)) {
                mirrorAcrossCenter(obj, obj.isFlagH(), obj.isFlagI());
            }
        }
    }

    /**
     * Mirrors obj across the line x = s when ok is true, or across y = w when it is false. Each
     * child of a group is shifted so its centre lands on the far side of that line, then mirrored
     * across its own new centre. Example: with s = 100, a child whose getLeft plus getLeftEdge is
     * 120 + 160 = 280 gets stepSide = 200 - 280 = -80. Its sum becomes 120 and its centre 60, the
     * reflection of 140.
     */
    private static final void mirrorShape(EditableObject obj, boolean ok, float s, float w) {

        if (obj.isGroup()) {
            ShapeObject sp;
            int type = obj.getContentType();
            // Groups of content type 21 or 27 also flip their own ShapeObject. Type 27 returns
            // right after, so its children are not moved and the anchor calls at the end are
            // skipped.
            if (type == 21 || type == 27) {
                sp = (ShapeObject) obj.getPaintBounds();
                if (ok) {
                    sp.flip(true, false);
                } else {
                    sp.flip(false, true);
                }
                if (type == 27) {
                    return;
                }
            }

            EditableObject sons[] = ((GroupShape) obj).getChildren();

            if (sons != null) {
                for (EditableObject son : sons) {
                    // adjust left and top

                    float stepSide = 0;
                    float stepUp = 0;

                    if (ok) {
                        stepSide = 2 * s - (son.getLeft() + son.getLeftEdge());
                    } else {
                        stepUp = 2 * w - (son.getTop() + son.getRightEdge());
                    }
                    // Only one of the two steps is non-zero, so the child moves along the chosen
                    // axis alone.
                    son.moveBy(stepSide, stepUp, stepSide, stepUp, 0);

                    // The centre is recomputed after the move and becomes the axis for mirroring
                    // the child's own content.
                    float hold_x = son.getLeft() + son.getLeftEdge();
                    float hold_y = son.getTop() + son.getRightEdge();
                    hold_x /= 2;
                    hold_y /= 2;

                    boolean up;
                    // When ShapeUtils2.isRotatedVertical is true for the child's float attribute,
                    // the axis is swapped before recursing, so that child is mirrored on the other
                    // axis from its parent.
                    if (ShapeUtils2.isRotatedVertical(son.getFloatAttr())) {
                        up = !ok;
                    } else {
                        up = ok;
                    }
                    mirrorShape(son, up, hold_x, hold_y);
                }
            }
        } else {
            // A leaf shape flips its ShapeObject on the chosen axis and then calls applyOrder(2).
            ShapeObject sp = (ShapeObject) obj.getPaintBounds();
            if (ok) {
                sp.flip(true, false);
            } else {
                sp.flip(false, true);
            }
            obj.applyOrder(2);

            AttributeTable table = obj.getPage();
            final int easeType = obj.getTypeCodeB();
            final int attribLevel = obj.getLevelValue();
            // The listener set is invalidated only when the fill is transparent, its effect index
            // is 0 and the ShapeObject is printable.
            if (FillAttrKit
                    .isFillTransparent(table, easeType, attribLevel) && 0 == FillAttrKit
                    .getFillEffectIndex(table, easeType, attribLevel) && sp.isPrintable())
                obj.getListenerSet().invalidate();
        }
        AnchorTool.setSubtreeFlag(obj, true);
        AnchorTool.setAnchorState(false, null, null, false);
    }

    /**
     * The centre is half of getLeft plus getLeftEdge and half of getTop plus getRightEdge. With
     * both h and v true, the shape is mirrored horizontally and then vertically around that same
     * centre, which is not recomputed between the two calls.
     */
    public static void mirrorAcrossCenter(EditableObject obj, boolean h, boolean v) {
        float s = obj.getLeft() + obj.getLeftEdge();
        float w = obj.getTop() + obj.getRightEdge();
        s /= 2;
        w /= 2;

        if (h) {
            mirrorShape(obj, true, s, w);
        }
        if (v) {
            mirrorShape(obj, false, s, w);
        }
    }

    /**
     * Mirrors each listed shape across its own centre on one axis. Special-type shapes and shapes
     * that ShapeHelper.isAffected rejects for the hide value are skipped, and a null array does
     * nothing.
     */
    private static final void mirrorAll(EditableObject[] array, boolean h, boolean hide) {
        if (array != null) {
            float side, wall;
            for (int i = 0, n = array.length; i < n; i++) {
                if (ShapeUtils2.isSpecialType(array[i].getState(), false)) {
                    continue;
                }
                if (ShapeHelper.isAffected(array[i], hide)) {
                    side = array[i].getLeft() + array[i].getLeftEdge();
                    wall = array[i].getTop() + array[i].getRightEdge();
                    side /= 2;
                    wall /= 2;
                    mirrorShape(array[i], h, side, wall);
                }
            }
        }
    }

    /**
     * Relative rotation by -90 degrees.
     */
    public static Edit rotateCounterClockwise(EditorController ec, EditableObject[] ss) {
        return rotate(ec, ss, -90.0F, 1);
    }

    public static void rotateSelectedCounterClockwise(EditorController ec) {
        ec.fireUndoableEditUpdate(
                rotateCounterClockwise(ec, ec.getSelectedObjects()), "旋转对象");
    }

    /**
     * Flips shapes left to right. hide is true only for app type 2 and goes to every isAffected
     * check, so the flag pass, the mirror pass and the detach pass filter the same shapes. Unlike
     * rotate, the edit holds only the style edit and a RotateEdit, with no layout or reposition
     * actions.
     */
    public static Edit flipHorizontal(EditorController ec, EditableObject[] ss) {
        int view_type = ec.getView().getAppType();
        boolean hide = (view_type == 2);

        int n = ss.length;
        for (int i = 0; i < n; i++) {
            if (ShapeHelper.isAffected(ss[i], hide)) {
                // The flip flag is toggled first, and setAutoFit receives the negation of isFlagH
                // as read right after.
                ss[i].applyFlip();
                ss[i].setAutoFit(!ss[i].isFlagH());
            }
        }
        // The compound edit, the style edit and the RotateEdit are created after the flag change
        // but before the geometry is mirrored.
        CompoundEdit compositeEdit = new ObjectGroupEdit(ec, ss, ss);

        Edit fillEdit = LayoutHelper.createStyleEdit(ss);
        PasteResult enterVo = new RotateEdit(ec, ss, true);

        mirrorAll(ss, true, hide);

        ElbowConnector connector;
        Set<EditableObject> connectors = null;
        for (int i = 0; i < n; i++) {
            if (ShapeHelper.isAffected(ss[i], hide)) {
                // Each affected shape is attached to the controller before its connectors are
                // detached.
                ss[i].attach(ec);
                Enumeration<EditableObject> objs = ss[i].elements();
                if (objs != null) {
                    while (objs.hasMoreElements()) {
                        EditableObject obj = objs.nextElement();
                        if (obj.getBoundEditor() != null) {
                            continue;
                        }

                        // is a connector, detach now and attach later
                        if (connectors == null) {
                            connectors = new HashSet<>();
                        }
                        connectors.add(obj);
                        connector = (ElbowConnector) obj.getPaintBounds();
                        connector.detachShape(ss[i]);
                    }
                }
            }
        }

        if (connectors != null) {
            for (EditableObject obj1 : connectors) {
                connector = (ElbowConnector) obj1.getPaintBounds();
                connector.relinkPoints(obj1);
            }
        }

        // Unlike rotate, this relink pass does not refresh each connector; only the shapes are
        // refreshed below.
        for (int i = 0, n2 = ss.length; i < n2; i++) {
            Enumeration<EditableObject> objs = ss[i].elements();
            if (objs != null) {
                while (objs.hasMoreElements()) {
                    EditableObject obj = objs.nextElement();
                    if (obj.getBoundEditor() != null) {
                        continue;
                    }

                    connector = (ElbowConnector) obj.getPaintBounds();
                    connector.relinkShape(obj, ss[i]);
                }
            }
        }
        if (ec != null) {
            ShapeSelectionEvent e = ShapeSelectionEvent.obtain(ec.getView(), ss, true);
            ec.getModel().fireStateChangeEvent(e);
        }

        for (int i = 0; i < n; i++) {
            LayoutHelper.refresh(ss[i]);
        }
        compositeEdit.addEdit(fillEdit);
        compositeEdit.addEdit(enterVo);
        compositeEdit.end();
        return compositeEdit;
    }

    public static void flipSelectedHorizontal(EditorController ec) {
        // Only shapes that ShapeUtils.filterSelectable keeps are flipped, and the edit is recorded
        // under the label 翻转对象.
        ec.fireUndoableEditUpdate(flipHorizontal(ec, ShapeUtils
                .filterSelectable(ec.getSelectedObjects())), "翻转对象");
    }

    /**
     * Same flow as flipHorizontal on the other axis: setVisibleFlag receives the negation of
     * isFlagI, mirrorAll runs with h false, and the RotateEdit replays flipVertical.
     */
    public static Edit flipVertical(EditorController ec, EditableObject[] ss) {
        int view_type = ec.getView().getAppType();
        boolean hide = (view_type == 2);

        int n = ss.length;
        for (int i = 0; i < n; i++) {
            if (ShapeHelper.isAffected(ss[i], hide)) {
                ss[i].applyFlip();
                ss[i].setVisibleFlag(!ss[i].isFlagI());
            }
        }

        CompoundEdit compositeEdit = new ObjectGroupEdit(ec, ss, ss);

        Edit fillEdit = LayoutHelper.createStyleEdit(ss);
        PasteResult enterVo = new RotateEdit(ec, ss, false);

        mirrorAll(ss, false, hide);
        if (ss != null) {

            ElbowConnector connector;
            Set<EditableObject> connectors = null;

            for (int i = 0; i < n; i++) {
                if (ShapeHelper.isAffected(ss[i], hide)) {
                    ss[i].attach(ec);
                    Enumeration<EditableObject> objs = ss[i].elements();
                    if (objs != null) {
                        while (objs.hasMoreElements()) {
                            EditableObject obj = objs.nextElement();
                            if (obj.getBoundEditor() != null) {
                                continue;
                            }
                            // is a connector, detach now and attach later
                            if (connectors == null) {
                                connectors = new HashSet<>();
                            }
                            connectors.add(obj);
                            connector = (ElbowConnector) obj.getPaintBounds();
                            connector.detachShape(ss[i]);
                        }
                    }
                }
            }

            if (connectors != null) {
                for (EditableObject obj1 : connectors) {
                    connector = (ElbowConnector) obj1.getPaintBounds();
                    connector.relinkPoints(obj1);
                }
            }

            for (int i = 0, n2 = ss.length; i < n2; i++) {
                Enumeration<EditableObject> objs = ss[i].elements();
                if (objs != null) {
                    while (objs.hasMoreElements()) {
                        EditableObject obj = objs.nextElement();
                        if (obj.getBoundEditor() != null) {
                            continue;
                        }

                        connector = (ElbowConnector) obj.getPaintBounds();
                        connector.relinkShape(obj, ss[i]);
                    }
                }
            }
            if (ec != null) {
                ShapeSelectionEvent e = ShapeSelectionEvent.obtain(ec.getView(), ss, true);
                ec.getModel().fireStateChangeEvent(e);
            }
        }
        // Every shape in ss is refreshed, whether or not isAffected accepted it.
        for (int i = 0; i < n; i++) {
            LayoutHelper.refresh(ss[i]);
        }

        compositeEdit.addEdit(fillEdit);
        compositeEdit.addEdit(enterVo);
        compositeEdit.end();
        return compositeEdit;
    }

    public static void flipSelectedVertical(EditorController ec) {
        // Same as flipSelectedHorizontal but flips vertically.
        ec.fireUndoableEditUpdate(flipVertical(ec, ShapeUtils
                .filterSelectable(ec.getSelectedObjects())), "翻转对象");
    }
}
