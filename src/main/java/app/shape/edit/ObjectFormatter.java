/*
 * Changes selected text-art objects, those whose content type is 2, through undoable edits: each
 * build method opens an ObjectGroupEdit over the targets, adds a ShapeLayoutAction with code 9,
 * and then changes shape type, font scale, outline, adjustment or orientation on the delegates.
 * Each apply method filters the selection with ShapeUtils.filterSelectable, calls setHidden(true)
 * on every selected object when the view's app type is 1, fires the built edit under a label, then
 * fires a selection event. Level and flip also rebind a different active controller that is
 * editing, and level, scale and rotate call synchronizeState last.
 */
package app.shape.edit;

import com.android.a.a.d.p;
import emo.commonkit.ChartAttributes;
import emo.commonkit.ShapeUtils;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.doc.model.Document2;
import emo.doc.model.ObjectHandler;
import emo.main.MainApp;
import emo.graphics.ShapeSelectionEvent;
import emo.shape.TextArtShape;
import emo.drawing.shape.ObjectContainer;
import emo.elbow.ConnectorShape;
import emo.drawing.shape.ShapeObject;
import emo.simpletext.table.TableHelper;
import app.wp.control.TextObject;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;

public class ObjectFormatter {
    public ObjectFormatter() {
    }

    /**
     * Only type-2 targets become candidates, though the group edit covers all targets, and the
     * compound is ended before any change. Connectors from elements() then go through three
     * passes: offsets updated per candidate while collecting them in a set, each route computed
     * once even for a connector shared by two candidates, then relinking of those with no bound
     * editor. Every connector's delegate must be a ConnectorShape.
     */
    public static final Edit buildLevelEdit(EditorController mediator, EditableObject[] targets, int operation) {
        ArrayList<EditableObject> set = new ArrayList();
        int count = targets.length;

        int i;
        for (i = 0; i < count; ++i) {
            if (targets[i].getContentType() == 2) {
                set.add(targets[i]);
            }
        }

        // i is reused as the candidate count for the rest of the method.
        i = set.size();
        EditableObject[] candidates = new EditableObject[i];

        int j;
        for (j = 0; j < i; ++j) {
            candidates[j] = (EditableObject) set.get(j);
        }

        CompoundEdit compound = new ObjectEditor.ObjectGroupEdit(mediator, targets, targets);
        compound.addEdit(LayoutHelper.snapshotLayout(candidates));
        compound.addEdit(new ShapeLayoutAction(mediator, candidates, 9));
        compound.addEdit(new ObjectEditor.ObjectsEdit(candidates));
        compound.end();
        // The shape type is one above the operation code: operation 0 passes 1 to initShapeType.
        j = operation + 1;
        // Created on the first connector, so null afterwards means no candidate had connectors.
        HashSet affectedShapes = null;

        int k;
        for (k = 0; k < i; ++k) {
            TextArtShape textShape = (TextArtShape) candidates[k].getDelegate();
            textShape.initShapeType(j);
            // choice: the holder takes the text art's new shape type (setTextStyle(int) sets fillMode)
            candidates[k].setTextStyle(textShape.getType());
            candidates[k].resetBounds();
            candidates[k].applyOrder(0);
            Enumeration connectors = candidates[k].elements();
            if (connectors != null) {
                while (connectors.hasMoreElements()) {
                    EditableObject connector = (EditableObject) connectors.nextElement();
                    ConnectorShape route = (ConnectorShape) connector.getDelegate();
                    route.updateOffsets(candidates[k]);
                    if (affectedShapes == null) {
                        affectedShapes = new HashSet();
                    }

                    affectedShapes.add(connector);
                }
            }
        }

        if (affectedShapes != null) {
            EditableObject connector;
            // Each turn fetches the next connector in the body and routes it in the update clause.
            for (Iterator iter = affectedShapes.iterator(); iter.hasNext(); ((ConnectorShape) connector.getDelegate()).computeRoute2(connector)) {
                connector = (EditableObject) iter.next();
            }
        }

        for (k = 0; k < i; ++k) {
            Enumeration connectors = candidates[k].elements();
            if (connectors != null) {
                while (connectors.hasMoreElements()) {
                    EditableObject connector = (EditableObject) connectors.nextElement();
                    if (connector.getBoundEditor() == null) {
                        ((ConnectorShape) connector.getDelegate()).relinkShape(connector, candidates[k]);
                    }
                }
            }
        }

        return compound;
    }

    /**
     * Operations 0 to 4 give 0.8, 0.9, 1.0, 1.2 and 1.5, 5 takes styleId, and any other code
     * leaves 1.0; e.g. operation 3 passes 1.2 to setFontSize of each type-2 target. The compound
     * holds only the layout action and is ended before the changes.
     */
    public static final Edit buildScaleEdit(EditorController mediator, EditableObject[] targets, int operation, float styleId) {
        CompoundEdit compound = new ObjectEditor.ObjectGroupEdit(mediator, targets, targets);
        compound.addEdit(new ShapeLayoutAction(mediator, targets, 9));
        compound.end();
        float scale = 1.0F;
        switch (operation) {
            case 0:
                scale = 0.8F;
                break;
            case 1:
                scale = 0.9F;
                break;
            case 2:
                scale = 1.0F;
                break;
            case 3:
                scale = 1.2F;
                break;
            case 4:
                scale = 1.5F;
                break;
            case 5:
                scale = styleId;
        }

        int count = targets.length;

        for (int i = 0; i < count; ++i) {
            if (targets[i].getContentType() == 2) {
                TextArtShape textShape = (TextArtShape) targets[i].getDelegate();
                textShape.setFontSize(scale);
                targets[i].applyOrder(0);
            }
        }

        return compound;
    }

    /**
     * Same pattern as buildScaleEdit, passing enabled to setOutlineEnabled of each type-2 target.
     */
    public static final Edit buildFlagEdit(EditorController mediator, EditableObject[] targets, boolean enabled) {
        CompoundEdit compound = new ObjectEditor.ObjectGroupEdit(mediator, targets, targets);
        compound.addEdit(new ShapeLayoutAction(mediator, targets, 9));
        compound.end();
        int count = targets.length;

        for (int i = 0; i < count; ++i) {
            if (targets[i].getContentType() == 2) {
                ((TextArtShape) targets[i].getDelegate()).setOutlineEnabled(enabled);
                targets[i].applyOrder(0);
            }
        }

        return compound;
    }

    /**
     * Reads the selection once: the unfiltered array gets setHidden under app type 1 and the
     * filtered one is edited. If another controller is active and editing, its edit object is
     * rebound before synchronizeState runs here.
     */
    public static void applyLevel(EditorController mediator, int operation) {
        EditableObject[] selected = mediator.getSelectedObjects();
        EditableObject[] targets = ShapeUtils.filterSelectable(selected);
        if (mediator.getView().getAppType() == 1) {
            setFlagOnAll(selected, true);
        }

        mediator.fireUndoableEditUpdate(buildLevelEdit(mediator, targets, operation), "对象格式");
        mediator.getModel().fireStateChangeEvent(ShapeSelectionEvent.obtain(mediator.getView(), targets, false));
        EditorController active = MainApp.getInstance().getActiveMediator();
        if (active != mediator && active.getView().isEditing()) {
            active.getView().getEditObject().bindTo(active);
        }

        mediator.synchronizeState(targets);
    }

    public static void applyScale(EditorController mediator, int operation, float styleId) {
        EditableObject[] targets = ShapeUtils.filterSelectable(mediator.getSelectedObjects());
        if (mediator.getView().getAppType() == 1) {
            setFlagOnAll(mediator.getSelectedObjects(), true);
        }

        mediator.fireUndoableEditUpdate(buildScaleEdit(mediator, targets, operation, styleId), "设置艺术字格式");
        mediator.getModel().fireStateChangeEvent(ShapeSelectionEvent.obtain(mediator.getView(), targets, false));
        mediator.synchronizeState(targets);
    }

    public static void applyFlag(EditorController mediator, boolean enabled) {
        EditableObject[] targets = ShapeUtils.filterSelectable(mediator.getSelectedObjects());
        if (mediator.getView().getAppType() == 1) {
            setFlagOnAll(mediator.getSelectedObjects(), true);
        }

        mediator.fireUndoableEditUpdate(buildFlagEdit(mediator, targets, enabled), "设置艺术字格式");
        mediator.getModel().fireStateChangeEvent(ShapeSelectionEvent.obtain(mediator.getView(), targets, false));
    }

    /**
     * A null array does nothing; every entry must be non-null.
     */
    private static void setFlagOnAll(EditableObject[] objects, boolean flag) {
        if (objects != null) {
            for (EditableObject object : objects) {
                object.setHidden(flag);
            }
        }
    }

    /**
     * operation goes unchanged to setAdjustment of each type-2 target.
     */
    public static final Edit buildRotateEdit(EditorController mediator, EditableObject[] targets, int operation) {
        CompoundEdit compound = new ObjectEditor.ObjectGroupEdit(mediator, targets, targets);
        compound.addEdit(new ShapeLayoutAction(mediator, targets, 9));
        compound.end();
        int count = targets.length;

        for (int i = 0; i < count; ++i) {
            if (targets[i].getContentType() == 2) {
                TextArtShape textShape = (TextArtShape) targets[i].getDelegate();
                textShape.setAdjustment(operation);
                targets[i].applyOrder(0);
            }
        }

        return compound;
    }

    /**
     * The compound stays open through the loop so it can also take text-layout edits, a layout
     * snapshot taken after all changes and canvas repositioning; it is ended only then, before
     * refreshFlags. The direction of each change comes from the delegate's inset state.
     */
    public static final Edit buildFlipEdit(EditorController mediator, EditableObject[] targets, boolean enabled) {
        CompoundEdit compound = new ObjectEditor.ObjectGroupEdit(mediator, targets, targets, true);
        compound.addEdit(new ShapeLayoutAction(mediator, targets, 9));
        int count = targets.length;

        for (int i = 0; i < count; ++i) {
            if (targets[i].getContentType() == 2) {
                // When the controller is an ObjectHandler and TableHelper accepts the target, the
                // object at the target's document position is changed only if its text direction
                // is 0 and its right margin is Integer.MAX_VALUE, with the TextLayoutEdit added
                // before setCheckedState.
                if (mediator instanceof ObjectHandler && TableHelper.isEditableObject(targets[i])) {
                    Document2 doc = ((ObjectHandler) mediator).getDocument();
                    EditableObject parentObj = TableHelper.findObjectByIndex(doc, doc.getPosition(targets[i].getPositionID()));
                    if (parentObj != null && parentObj.getTextDirection() == 0 && parentObj.getRightMargin() == Integer.MAX_VALUE) {
                        compound.addEdit(new ObjectEditor.TextLayoutEdit(mediator, parentObj));
                        parentObj.setCheckedState(ChartAttributes.setMode(parentObj.getAttributeTable(), parentObj.getTypeCodeF(), parentObj.getCheckedState(), false)); // choice: the text box column getTypeCodeF pairs with getCheckedState, as ShapeObject's own ChartAttributes calls
                        TextObject textObj = (TextObject) parentObj.getContentObject();
                        ShapeFlags.applyTextObject(parentObj, textObj, mediator.getView());
                    }
                }

                ShapeObject shape = (ShapeObject) targets[i].getDelegate();
                float w = shape.getRight() - shape.getLeft();
                float h = shape.getBottom() - shape.getTop();
                // half the difference between width and height, used to keep the center while swapping orientation
                float swapOffset = (float) ((double) (w / 2.0F) - (double) (h / 2.0F));
                float dx1 = 0.0F;
                float dy1 = 0.0F;
                float dx2 = 0.0F;
                float dy2 = 0.0F;
                TextArtShape textShape = (TextArtShape) targets[i].getDelegate();
                // With w = 100 and h = 40, swapOffset is 30: inset off gives offsets (-30, 30,
                // -30, 30), switches inset on and sets the angle to baseline + 90; inset on flips
                // the signs, switches it off and uses baseline - 90. A square gives 0.
                if (!textShape.isInsetEnabled()) {
                    dx1 = -swapOffset;
                    dy1 = swapOffset;
                    dx2 = -swapOffset;
                    dy2 = swapOffset;
                } else {
                    dx1 = swapOffset;
                    dy1 = -swapOffset;
                    dx2 = swapOffset;
                    dy2 = -swapOffset;
                }

                targets[i].setFlipOffsets(dx1, dy1, dx2, dy2, 2);
                if (!textShape.isInsetEnabled()) {
                    textShape.setInsetEnabled(true);
                    targets[i].setAngle(targets[i].getBaseline() + 90.0F);
                } else {
                    textShape.setInsetEnabled(false);
                    targets[i].setAngle(targets[i].getBaseline() - 90.0F);
                }

                com.android.a.a.d.p.b pageBounds;
                // App type 0 takes view bounds from the main control and type 3 asks the
                // controller through call(8, null); any other type leaves the frame bounds
                // unchanged.
                if (mediator.getView().getAppType() == 0) {
                    pageBounds = MainApp.getInstance().getMainControl().getSsMainControl().getViewBounds(mediator.getView());
                    CanvasLayout.setFrameBounds(pageBounds, targets[i]);
                } else if (mediator.getView().getAppType() == 3) {
                    pageBounds = (com.android.a.a.d.p.b) mediator.call(8, null);
                    CanvasLayout.setFrameBounds(pageBounds, targets[i]);
                }

                LayoutHelper.resetLayout(targets[i]);
                targets[i].applyOrder(0);
            }
        }

        // targets[0] is read even when no target had type 2, so an empty array fails here; only
        // the canvas owning the first target is repositioned, with all targets.
        compound.addEdit(LayoutHelper.snapshotLayout(targets));
        ObjectContainer container = CanvasLayout.findOwningCanvas(targets[0]);
        if (container != null) {
            compound.addEdit(CanvasLayout.repositionObjects(mediator, container, targets));
        }

        compound.end();
        ShapeFlags.refreshFlags(targets);
        return compound;
    }

    /**
     * Same sequence as applyScale, with the rotate edit.
     */
    public static void applyRotate(EditorController mediator, int operation) {
        EditableObject[] targets = ShapeUtils.filterSelectable(mediator.getSelectedObjects());
        if (mediator.getView().getAppType() == 1) {
            setFlagOnAll(mediator.getSelectedObjects(), true);
        }

        mediator.fireUndoableEditUpdate(buildRotateEdit(mediator, targets, operation), "设置艺术字格式");
        mediator.getModel().fireStateChangeEvent(ShapeSelectionEvent.obtain(mediator.getView(), targets, false));
        mediator.synchronizeState(targets);
    }

    /**
     * The selection event is built with true rather than false. For another active, editing
     * controller, its selected object is rebound only when exactly one is selected, and its editor
     * bounds are reset either way.
     */
    public static void applyFlip(EditorController mediator, boolean enabled) {
        EditableObject[] targets = ShapeUtils.filterSelectable(mediator.getSelectedObjects());
        if (mediator.getView().getAppType() == 1) {
            setFlagOnAll(mediator.getSelectedObjects(), true);
        }

        mediator.fireUndoableEditUpdate(buildFlipEdit(mediator, targets, enabled), "设置艺术字格式");
        ShapeSelectionEvent event = ShapeSelectionEvent.obtain(mediator.getView(), targets, true);
        mediator.getModel().fireStateChangeEvent(event);
        EditorController active = MainApp.getInstance().getActiveMediator();
        if (active != mediator && active.getView().isEditing()) {
            EditableObject[] activeTargets = active.getSelectedObjects();
            if (activeTargets != null && activeTargets.length == 1) {
                activeTargets[0].bindTo(active);
            }

            active.resetEditorBounds();
        }
    }
}
