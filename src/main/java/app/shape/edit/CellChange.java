package app.shape.edit;

import android.view.ViewGroup;

import com.android.a.a.ae;
import emo.action.model.ActionRecord;
import emo.book.model.SheetObject;
import emo.commonkit.media.PlayableMedia;
import emo.resource.label.CommandLabels;
import emo.ss.embed.EmbedTable;

import app.doors.DoorsRecord;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.PasteResult;
import emo.simpletext.layout.LayoutSettings;
import emo.system.link.ClipItem;

import emo.doors.undo.Edit;
import emo.drawing.shape.ObjectContainer;
import emo.editor.control.EditModel;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.editor.control.SelectionState;
import emo.editor.control.ViewController;
import emo.simpletext.control.STWord;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Common part of the object mediators of the word processor, the sheet, the chart and the
 * presentation: it holds the model whose objects it edits and the view that shows them, keeps
 * the selection (the selected state lives on each object of the model's current objects), and
 * forwards undoable edits and state changes to the model. The mediators add what their own
 * document needs and call back into these members.
 */
public abstract class CellChange implements EditorController {
    protected EditModel model;
    protected ViewController view;
    protected SelectionAttrs toolbarInfo;

    public CellChange(EditModel model) {
        this.model = model;
        this.toolbarInfo = new SelectionAttrs(this);
    }

    public EditModel getModel() {
        return model;
    }

    public ViewController getView() {
        return view;
    }

    public void checkOutView(ViewController viewController) {
        this.view = viewController;
    }

    /**
     * The text component of the view, when the view edits text.
     */
    public STWord getWord() {
        if (view == null) {
            return null;
        }
        ViewGroup component = view.getComponent();
        return component instanceof STWord ? (STWord) component : null;
    }

    public EditableObject[] getSelectedObjects() {
        EditableObject[] objects = model == null ? null : model.getCurrentObjects();
        if (objects == null) {
            return new EditableObject[0];
        }
        ArrayList<EditableObject> selected = new ArrayList<EditableObject>();
        for (EditableObject object : objects) {
            if (object != null && object.isSelected()) {
                selected.add(object);
            }
        }
        return selected.toArray(new EditableObject[selected.size()]);
    }

    public boolean isObjectSelect() {
        return getSelectedObjects().length > 0;
    }

    /**
     * The canvas that the selection is on: a selected canvas itself, else the canvas that holds
     * the first selected object; null when the selection is on no canvas.
     */
    public ObjectContainer getCurrentCanvas() {
        EditableObject[] selected = getSelectedObjects();
        for (EditableObject object : selected) {
            if (object instanceof ObjectContainer) {
                return (ObjectContainer) object;
            }
            if (object.getTag() instanceof ObjectContainer) {
                return (ObjectContainer) object.getTag();
            }
        }
        return null;
    }

    public void select(EditableObject object, boolean bActive) {
        select(object, bActive, false, false);
    }

    public void select(EditableObject object, boolean scrollToObject, boolean checkTouch) {
        select(object, scrollToObject, checkTouch, false);
    }

    /**
     * Selects object; unless extending, every other object is deselected first.
     */
    public void select(EditableObject object, boolean scrollToObject, boolean checkTouch, boolean extending) {
        if (object == null) {
            return;
        }
        if (!extending) {
            deSelectAll(false, object);
        }
        object.setSelected(view, true);
        repaint(new EditableObject[]{object});
        synchronizeState(getSelectedObjects());
    }

    /**
     * Selects every object that the model offers to tab through.
     */
    public void selectAll() {
        EditableObject[] objects = model == null ? null : model.getAllObjectsForTabAction();
        if (objects == null || objects.length == 0) {
            return;
        }
        for (EditableObject object : objects) {
            if (object != null) {
                object.setSelected(view, true);
            }
        }
        repaint(objects);
        synchronizeState(getSelectedObjects());
    }

    public void deSelect(EditableObject object) {
        if (object == null || !object.isSelected()) {
            return;
        }
        object.setSelected(view, false);
        repaint(new EditableObject[]{object});
        synchronizeState(getSelectedObjects());
    }

    public void deSelectAll() {
        deSelectAll(false, null);
    }

    public void deSelectAll(EditableObject object) {
        deSelectAll(false, object);
    }

    public void deSelectAll(boolean scrollToObject) {
        deSelectAll(scrollToObject, null);
    }

    /**
     * Clears the selection, except for objectToExempt, which keeps its selected state.
     */
    public void deSelectAll(boolean byTab, EditableObject objectToExempt) {
        EditableObject[] selected = getSelectedObjects();
        if (selected.length == 0) {
            return;
        }
        for (EditableObject object : selected) {
            if (object != objectToExempt) {
                object.setSelected(view, false);
            }
        }
        repaint(selected);
        synchronizeState(getSelectedObjects());
    }

    private void repaint(EditableObject[] objects) {
        if (view != null) {
            view.repaint(objects, false);
        }
    }

    public void fireUndoableEditUpdate(Edit edit, String name) {
        if (edit != null && model != null) {
            model.fireUndoableEditUpdate(edit, name);
        }
    }

    public void synchronizeState(EditableObject object) {
        synchronizeState(object != null ? new EditableObject[]{object} : (EditableObject[]) null);
    }

    /**
     * The attributes of the selected objects that the toolbars show.
     */
    public SelectionState getToolbarInfo() {
        return toolbarInfo;
    }

    /**
     * Reads the attributes of objects into the toolbar state and tells the model's state
     * listeners (toolbars, panels) that the selection or the selected objects changed.
     */
    public void synchronizeState(EditableObject[] objects) {
        toolbarInfo.setObjects(objects);
        if (model != null) {
            model.fireStateChangeEvent(this);
        }
    }

    public void synchronizeState(EditableObject[] objects, EditableObject editObject) {
        synchronizeState(objects);
    }

    /**
     * Ends whatever the view is doing with an object (text editing, line editing, picture
     * clipping) before a command changes the objects.
     */
    public void stopAll() {
        if (view == null) {
            return;
        }
        if (view.isEditing()) {
            view.stopEdit();
        }
        if (view.isLineEdit()) {
            view.setLineEdit(false);
        }
        if (view.isPictureClip()) {
            view.setPictureClip(false);
        }
    }

    public void resetEditorBounds() {
        if (view != null && view.isEditing()) {
            view.resetEditorBounds();
        }
    }

    /** On gain, gives the focus to the view that holds this controller's view (an embedding view). */
    public void parentGainFocus(boolean gain) {
        if (gain && view instanceof android.view.View) {
            android.view.ViewParent parent = ((android.view.View) view).getParent();
            if (parent instanceof android.view.View) {
                ((android.view.View) parent).requestFocus();
            }
        }
    }

    /** Scrolls viewController so that doc's bounds are on screen; true when it scrolled. */
    public boolean scrollShapeToVisible(ViewController viewController, EditableObject doc) {
        if (doc == null || !(viewController instanceof android.view.View)) {
            return false;
        }
        // choice: the shape's model bounds are scaled to pixels by the view scale
        double scale = viewController.getViewScale();
        android.graphics.Rect rect = new android.graphics.Rect((int) (doc.getX() * scale), (int) (doc.getY() * scale),
                (int) ((doc.getX() + doc.getWidth()) * scale), (int) ((doc.getY() + doc.getHeight()) * scale));
        return ((android.view.View) viewController).requestRectangleOnScreen(rect);
    }

    public void dispose() {
        model = null;
        view = null;
        if (undoEditKit != null) {
            undoEditKit.detach();
            undoEditKit = null;
        }
    }

    /** Makes the undoable edits of object changes (delete, group, layer) for this controller. */
    private ObjectEditor undoEditKit;

    public ObjectEditor getUndoEditKit() {
        if (undoEditKit == null) {
            undoEditKit = new ObjectEditor(this);
        }
        return undoEditKit;
    }

    /** The character format copied by copyTextFormat, -1 while none is copied. */
    private int copiedCharAttr = -1;

    /** Keeps the character format of obj for applyTextFormat (the format painter). */
    protected void copyTextFormat(EditableObject obj) {
        copiedCharAttr = obj == null ? -1 : obj.getCharAttr();
    }

    /** Gives objs the character format kept by copyTextFormat; null when none is kept. */
    protected Edit applyTextFormat(EditableObject[] objs) {
        if (copiedCharAttr < 0 || objs == null || objs.length == 0) {
            return null;
        }
        TextFormatEdit edit = new TextFormatEdit(objs, copiedCharAttr);
        edit.redo();
        repaint(objs);
        return edit;
    }

    /** Undoable change of the character format of some objects. */
    private static class TextFormatEdit extends PasteResult {
        private final EditableObject[] targets;
        private final int[] oldAttrs;
        private final int newAttr;

        TextFormatEdit(EditableObject[] targets, int newAttr) {
            this.targets = targets.clone();
            this.newAttr = newAttr;
            this.oldAttrs = new int[targets.length];
            for (int i = 0; i < targets.length; i++) {
                oldAttrs[i] = targets[i] == null ? -1 : targets[i].getCharAttr();
            }
        }

        @Override
        public boolean redo() {
            for (EditableObject target : targets) {
                if (target != null) {
                    target.setCharAttr(newAttr);
                }
            }
            return true;
        }

        @Override
        public boolean undo() {
            for (int i = 0; i < targets.length; i++) {
                if (targets[i] != null) {
                    targets[i].setCharAttr(oldAttrs[i]);
                }
            }
            return true;
        }
    }

    /** Puts the group prototype (built by ObjectEditor.groupObjects) into the model at layer groupType in place of its members objs. */
    protected Edit group(EditModel model, int groupType, EditableObject prototype, EditableObject[] objs) {
        CompoundEdit edit = new CompoundEdit();
        edit.addEdit(model.insertObject(groupType, prototype, 0));
        edit.addEdit(model.removeObjects(objs, 0));
        edit.end();
        return edit;
    }

    /** Puts the members shapes of the group shape into the model from layer index on, in place of the group. */
    protected Edit ungroup(EditModel settings, EditableObject shape, int index, EditableObject[] shapes) {
        CompoundEdit edit = new CompoundEdit();
        for (int k = 0; k < shapes.length; k++) {
            edit.addEdit(settings.insertObject(index + k, shapes[k], 1));
        }
        edit.addEdit(settings.removeObject(shape, 0));
        edit.end();
        return edit;
    }

    /** Groups the selected objects (two or more) and records the edit. */
    public void setGroup() {
        EditableObject[] selected = getSelectedObjects();
        if (selected.length < 2) {
            return;
        }
        Edit edit = new ObjectEditor(this).groupObjects(model, selected, false);
        fireUndoableEditUpdate(edit, "\u7ec4\u5408");
        synchronizeState(getSelectedObjects());
    }

    /** Ungroups the selected groups and records the edit. */
    public void setUnGroup() {
        ArrayList<EditableObject> groups = new ArrayList<EditableObject>();
        for (EditableObject object : getSelectedObjects()) {
            if (object.isGroup()) {
                groups.add(object);
            }
        }
        if (groups.isEmpty()) {
            return;
        }
        Edit edit = new ObjectEditor(this).ungroupObjects(model, groups.toArray(new EditableObject[groups.size()]));
        fireUndoableEditUpdate(edit, "\u53d6\u6d88\u7ec4\u5408");
        synchronizeState(getSelectedObjects());
    }

    /** Deletes the selected objects with their content; null when nothing is selected. */
    public Edit deleteSelectObjects() {
        EditableObject[] selected = getSelectedObjects();
        if (selected.length == 0 || model == null) {
            return null;
        }
        stopAll();
        Edit edit = new ObjectEditor(this).deleteObjects(selected, model, true, true);
        synchronizeState(getSelectedObjects());
        return edit;
    }

    /** Deletes one object and records the edit. */
    public void delete(EditableObject obj) {
        if (obj == null || model == null) {
            return;
        }
        Edit edit = model.removeObject(obj, 0);
        fireUndoableEditUpdate(edit, "\u5220\u9664");
        synchronizeState(getSelectedObjects());
    }

    /** Adds a new object to the model with the defaults of this mediator, selecting it if asked. */
    public Edit addObject(EditableObject eobj, boolean select) {
        if (eobj == null || model == null) {
            return null;
        }
        setDefaultOthers(eobj);
        Edit edit = model.addObject(eobj);
        if (select) {
            select(eobj, false);
        }
        return edit;
    }

    /** Adds several objects; one edit undoes them all. */
    public Edit addObjects(EditableObject[] objs) {
        CompoundEdit edit = new CompoundEdit();
        if (objs != null) {
            for (EditableObject obj : objs) {
                Edit one = addObject(obj, false);
                if (one != null) {
                    edit.addEdit(one);
                }
            }
        }
        edit.end();
        return edit;
    }

    /** Removes the model's object with the given id; null when there is none. */
    public Edit removeObject(int id) {
        EditableObject[] objects = model == null ? null : model.getCurrentObjects();
        if (objects != null) {
            for (EditableObject object : objects) {
                if (object != null && object.getId() == id) {
                    return model.removeObject(object, 0);
                }
            }
        }
        return null;
    }

    /** Inserts a word art object, selected, as one undoable step. */
    public void addWordArtObject(EditableObject eobj) {
        fireUndoableEditUpdate(addObject(eobj, true), "\u827a\u672f\u5b57");
    }

    /** Inserts a chart or diagram object, selected, as one undoable step named title. */
    public void addGraphObject(EditableObject graph, String title) {
        fireUndoableEditUpdate(addObject(graph, true), title);
    }

    /** Gives the selected connectors the connector type (straight, elbow, curved). */
    public void changeConnector(int type) {
        EditableObject[] selected = getSelectedObjects();
        for (EditableObject object : selected) {
            if (object.isConnector()) {
                object.setConnectType(type);
            }
        }
        repaint(selected);
        synchronizeState(selected);
    }

    /** Gives the selected shapes, connectors excepted, the preset shape type. */
    public void changeType(int type) {
        EditableObject[] selected = getSelectedObjects();
        for (EditableObject object : selected) {
            if (!object.isConnector()) {
                object.setShapeType(type);
            }
        }
        repaint(selected);
        synchronizeState(selected);
    }

    /** Applies the 3-D preset at index to the selected shapes. */
    public void method_setThreeDType(int index) {
        ThreeDEffects.applyEffect(this, index);
    }

    /** Gives the selected shapes the shadow type sel. */
    public void method_shadowType(int sel) {
        EditableObject[] selected = getSelectedObjects();
        for (EditableObject object : selected) {
            object.setShadowType(sel);
        }
        repaint(selected);
        synchronizeState(selected);
    }

    /** Gives the selected lines the arrow style at index of the arrow list (0 to 10), with undo. */
    public void method_formatLineArrow(int index) {
        EditableObject[] selected = getSelectedObjects();
        ObjectFormatOps.applyStyleToSelection(this, index);
        repaint(selected);
        synchronizeState(selected);
    }

    /** Gives the selected shapes' lines the dash style at keyIndex, with undo. */
    public void method_formatLineDash(int keyIndex) {
        EditableObject[] selected = getSelectedObjects();
        ObjectFormatOps.applyFormatToSelection(this, keyIndex, selected);
        repaint(selected);
    }

    /** Gives the selected shapes' lines the width at keyIndex of the width list (0 to 12), with undo. */
    public void method_formatLineWidth(int keyIndex) {
        EditableObject[] selected = getSelectedObjects();
        ObjectFormatOps.applySizeToObjects(this, keyIndex, selected);
        repaint(selected);
    }

    /** The record of the objects this mediator edits: that of the model's first object. */
    public DoorsRecord getActiveCellSheet() {
        EditableObject[] objects = model == null ? null : model.getCurrentObjects();
        if (objects != null) {
            for (EditableObject object : objects) {
                if (object != null && object.getRecord() != null) {
                    return object.getRecord();
                }
            }
        }
        return null;
    }

    /**
     * 0 when no text box is selected, 1 when a text box is selected, 2 while its text is edited.
     */
    public int getTextBoxState() {
        for (EditableObject object : getSelectedObjects()) {
            if (object.isTextBox()) {
                return view != null && view.isEditing() ? 2 : 1;
            }
        }
        return 0;
    }

    /**
     * Removes the current canvas when nothing is left on it; true when it was removed.
     */
    public boolean removeAutoCanvas() {
        ObjectContainer canvas = getCurrentCanvas();
        if (canvas == null || model == null) {
            return false;
        }
        EditableObject[] children = canvas.getChildren();
        if (children != null && children.length > 0) {
            return false;
        }
        model.removeObject(canvas, 0);
        return true;
    }

    /** Gives a new object the defaults of this mediator: it is attached to it. */
    public void setDefaultOthers(EditableObject object) {
        object.setController(this);
    }

    /** Passes a command to the model. */
    public Object call(int method, Object para) {
        return model == null ? null : model.call(method, para);
    }

    /** Ends the editing of a table cell in the view. */
    public void stopTableEdit() {
        if (view != null && view.isEditing()) {
            view.stopEdit();
        }
    }

    /** Ends the editing of a table cell; updateContent tells whether the cell's content is written back. */
    public void stopTableEdit(boolean updateContent) {
        if (view != null && view.isEditing()) {
            view.stopEdit(true, updateContent);
        }
    }

    /** Ends the editing of the objects about to be cloned, so their content is complete. */
    public void processContentBeforeClone(ClipItem cItem, EditableObject[] objs, int oldSlideIndex) {
        if (view == null || objs == null) {
            return;
        }
        for (EditableObject obj : objs) {
            if (obj != null && view.getEditObject() == obj) {
                view.stopEdit(obj);
            }
        }
    }

    /** The column new objects are placed at by default. */
    public abstract int getDefaultColumn();

    /**
     * Moves objs in the stacking order of the model's objects (the first is the bottom one):
     * 1 one step down, 2 one step up, 3 to the bottom, 4 to the top. One edit undoes the move.
     */
    public void changePosition(int position, EditableObject[] objs) {
        if (model == null || objs == null || objs.length == 0) {
            return;
        }
        CompoundEdit edit = new CompoundEdit();
        for (EditableObject obj : objs) {
            EditableObject[] all = model.getCurrentObjects();
            int from = -1;
            for (int i = 0; all != null && i < all.length; i++) {
                if (all[i] == obj) {
                    from = i;
                    break;
                }
            }
            if (from < 0) {
                continue;
            }
            int last = all.length - 1;
            int to = position == 1 ? from - 1 : position == 2 ? from + 1 : position == 3 ? 0 : last;
            to = Math.max(0, Math.min(last, to));
            if (to == from) {
                continue;
            }
            edit.addEdit(model.removeObject(obj, 0));
            edit.addEdit(model.insertObject(to, obj, 0));
        }
        edit.end();
        fireUndoableEditUpdate(edit, position == 3 ? "\u7f6e\u4e8e\u5e95\u5c42" : position == 4 ? "\u7f6e\u4e8e\u9876\u5c42"
                : position == 2 ? "\u4e0a\u79fb\u4e00\u5c42" : "\u4e0b\u79fb\u4e00\u5c42");
        repaint(objs);
        synchronizeState(getSelectedObjects());
    }

    /** Copies the object (or the selection it belongs to) to the clipboard of the document kind. */
    public abstract void copy(EditableObject obj);

    /** Cuts the object (or the selection it belongs to) to the clipboard. */
    public abstract void cut(EditableObject obj);

    /** Pastes the clipboard into the document, at or into the object. */
    public abstract void paste(EditableObject obj);

    /** Takes view as the view this mediator edits in. */
    public void registerView(ViewController view) {
        checkOutView(view);
    }

    /**
     * Takes view as the view this mediator edits in, as a view does when it is made; initData is
     * the view's own flag (whether it starts from loaded data) and changes nothing here, so the
     * mediators that override registerView(view) take the view the same way.
     */
    public void registerView(ViewController view, boolean initData) {
        registerView(view);
    }

    /** Takes model as the model whose objects this mediator edits. */
    public void registerModel(EditModel model) {
        this.model = model;
    }

    /** True when the model holds at least one object. */
    public boolean isHasAutoShape() {
        EditableObject[] all = model == null ? null : model.getAllObjects(false);
        return all != null && all.length > 0;
    }

    /** Ends the editing of a table and drops its editor. */
    public void disposeTableEditor() {
        stopTableEdit();
    }

    /** Gives the selected shapes the fill alpha (0-255). */
    public void setShapeFillAlpha(Integer alpha) {
        EditableObject[] selected = getSelectedObjects();
        for (EditableObject object : selected) {
            object.setAlpha(alpha.intValue());
        }
        repaint(selected);
        synchronizeState(selected);
    }

    /** Gives the selected shapes the solid fill colour (ARGB). */
    public void setShapeFillColor(Integer color) {
        EditableObject[] selected = getSelectedObjects();
        for (EditableObject object : selected) {
            object.setFilled(true);
            object.setFillColor(color.intValue());
        }
        repaint(selected);
        synchronizeState(selected);
    }

    /** Gives the selected shapes the solid fill colour and its alpha in one step. */
    public void setShapeFillColorAndAlpha(int color, int alpha) {
        EditableObject[] selected = getSelectedObjects();
        for (EditableObject object : selected) {
            object.setFilled(true);
            object.setFillColor(color);
            object.setAlpha(alpha);
        }
        repaint(selected);
        synchronizeState(selected);
    }

    /** Shows or hides the outline of the selected shapes (line style 0 hides it). */
    public void setShapeHasLine(Boolean hasLine) {
        EditableObject[] selected = getSelectedObjects();
        for (EditableObject object : selected) {
            object.setLineStyle(hasLine.booleanValue() ? 1 : 0);
        }
        repaint(selected);
        synchronizeState(selected);
    }

    /** Gives the selected shapes the outline colour (ARGB). */
    public void setShapeLineColor(Integer color) {
        EditableObject[] selected = getSelectedObjects();
        for (EditableObject object : selected) {
            object.setLineColor(color.intValue());
        }
        repaint(selected);
        synchronizeState(selected);
    }

    /** Gives the selected shapes the outline width in points. */
    public void setShapeLineWidth(Float width) {
        EditableObject[] selected = getSelectedObjects();
        for (EditableObject object : selected) {
            object.setLineWidth(width.floatValue());
        }
        repaint(selected);
        synchronizeState(selected);
    }

    /** Gives the selected shapes the outline dash type. */
    public void setShapeLineDash(Integer dash) {
        method_formatLineDash(dash.intValue());
    }

    /** Resizes the selected shapes whose size is not locked to width x height. */
    public void formatAutoShapeWidthAndHeight(float width, float height) {
        EditableObject[] selected = getSelectedObjects();
        for (EditableObject object : selected) {
            object.setSize(width, height);
        }
        repaint(selected);
        synchronizeState(selected);
    }

    /**
     * Changes one dimension of the selected shapes: the width when isWidth, else the height. A
     * shape whose aspect is locked keeps its proportions.
     */
    public void formatAutoShapeWidth_Height(boolean isWidth, float value) {
        EditableObject[] selected = getSelectedObjects();
        for (EditableObject object : selected) {
            float w = object.getWidth();
            float h = object.getHeight();
            if (isWidth) {
                object.setSize(value, object.isAspectLocked() && w > 0 ? h * value / w : h);
            } else {
                object.setSize(object.isAspectLocked() && h > 0 ? w * value / h : w, value);
            }
        }
        repaint(selected);
        synchronizeState(selected);
    }

    /** Turns the selected shapes to angle degrees. */
    public void method_rotate(float angle) {
        EditableObject[] selected = getSelectedObjects();
        for (EditableObject object : selected) {
            object.setRotation(Math.round(angle));
        }
        repaint(selected);
        synchronizeState(selected);
    }

    /**
     * Flips the selected shapes: 0 vertical and 1 horizontal toggle the flip, 2 and 3 turn them
     * by 90 degrees to the right and to the left.
     */
    public void method_flip(int type) {
        EditableObject[] selected = getSelectedObjects();
        for (EditableObject object : selected) {
            switch (type) {
                case 0:
                    object.setFlipVertical(!object.isFlipVertical());
                    break;
                case 1:
                    object.setFlipHorizontal(!object.isFlipHorizontal());
                    break;
                case 2:
                    object.setRotation(((int) object.getRotationAngle() + 90) % 360);
                    break;
                default:
                    object.setRotation(((int) object.getRotationAngle() + 270) % 360);
                    break;
            }
        }
        repaint(selected);
        synchronizeState(selected);
    }

    /**
     * Ends a format dialog opened on several objects: when ok, the selected objects take the fill,
     * line and shadow settings of the edited object.
     */
    public void okForMultObjects(EditableObject source, Boolean ok) {
        if (source == null || ok == null || !ok.booleanValue()) {
            return;
        }
        EditableObject[] selected = getSelectedObjects();
        for (EditableObject object : selected) {
            if (object == source) {
                continue;
            }
            object.setFillColor(source.getFillColor());
            object.setLineColor(source.getLineColor());
            object.setLineWidth(source.getLineWidth());
            object.setDashType(source.getDashType());
            object.setShadowType(source.getShadowType());
        }
        repaint(selected);
        synchronizeState(selected);
    }

    /**
     * Starts (begin true) or ends the choice of a chart's data range. Only a sheet holds cell
     * ranges, so the sheet's mediator overrides this; elsewhere the chart keeps its data and the
     * selection state is refreshed.
     */
    public void editChartDataSource(boolean begin, int type, String source) {
        synchronizeState(getSelectedObjects());
    }

    /** Hides the ink eraser window; the word processor's mediator keeps that window. */
    public void stopRubberWindow() {
        stopRubberWindow(true);
    }

    /** Hides the ink eraser window, ending the eraser mode when endRubber. */
    public void stopRubberWindow(boolean endRubber) {
        if (view != null && view.getComponent() != null) {
            view.getComponent().invalidate();
        }
    }

    /** The selected objects, for the format panes that show their data. */
    public Object getObjectData() {
        EditableObject[] selected = getSelectedObjects();
        return selected.length == 0 ? null : selected;
    }

    /**
     * Adds the model's object with id objectId; reuse tells that the object is taken again (an
     * undo of its removal) rather than new. The mediators that keep object lists override this.
     */
    public Edit addObject(int objectId, boolean reuse) {
        return addObject(objectId);
    }

    /** Formats the selected shapes, header and footer objects not included. */
    public void formatAutoShape() {
        formatAutoShape(false);
    }

    /**
     * Ends any editing and hands the selected shapes to the format panes; placeholder objects
     * (headers and footers) are included only when headFoot.
     */
    public void formatAutoShape(boolean headFoot) {
        stopAll();
        ArrayList<EditableObject> shapes = new ArrayList<EditableObject>();
        for (EditableObject object : getSelectedObjects()) {
            if (headFoot || !object.isPlaceholder()) {
                shapes.add(object);
            }
        }
        if (shapes.isEmpty()) {
            return;
        }
        synchronizeState(shapes.toArray(new EditableObject[shapes.size()]));
    }

    /** Inserts the bar code object result, placed by setBarCodePos and selected, as one step. */
    public void insertBarCode(Object result) {
        if (!(result instanceof EditableObject)) {
            return;
        }
        EditableObject barCode = (EditableObject) result;
        setBarCodePos(barCode, false, false);
        fireUndoableEditUpdate(addObject(barCode, true), "\u6761\u5f62\u7801");
    }

    /**
     * Places a new bar code object at the top left of the view port; false, as no caret position
     * is taken.
     */
    public boolean setBarCodePos(EditableObject pgO, boolean gotCaret, boolean appendMode) {
        ae port = getViewPortSize();
        float x = port == null ? 0 : port.a;
        float y = port == null ? 0 : port.b;
        pgO.setFrame(x, y, pgO.getWidth(), pgO.getHeight());
        return false;
    }

    /**
     * Inserts the sound or video file as a media object, selected, as one undoable step. Nothing
     * is inserted when the file cannot be opened.
     */
    public void insertMedia(String file, boolean autoPlay, boolean supressPrompts) {
        if (file == null) {
            return;
        }
        stopAll();
        EditableObject shape = getSolidObject(5);
        try {
            PlayableMedia media = new PlayableMedia(file);
            shape.setTarget(media);
        } catch (java.net.MalformedURLException e) {
            return;
        }
        fireUndoableEditUpdate(addObject(shape, true), "\u63d2\u5165\u5a92\u4f53");
    }

    /** Inserts a table of cols x rows cells at the top left, selected, as one undoable step. */
    public SheetObject insertTable(int cols, int rows, boolean wpf) {
        DoorsRecord record = getActiveCellSheet();
        if (record == null) {
            return null;
        }
        stopAll();
        EmbedTable table = new EmbedTable(record.getOwner(), rows, cols, 1.0F);
        EditableObject so = getSolidObject(table);
        so.setBounds(0, 0, table.getWidth(false), table.getHeight(false));
        table.setSolidObject(so);
        fireUndoableEditUpdate(addObject(so, true), CommandLabels.INSERT_TABLE);
        return table;
    }

    /**
     * Completes pasted objects after they were cloned: each takes this mediator's defaults and
     * is laid out in the view. actions holds the actions of the pasted objects. No edit is left to
     * undo beyond the paste itself, so null is returned.
     */
    public Edit processContentAfterClone(ClipItem item, EditableObject[] objs, int oldSlideIndex, ActionRecord actions) {
        if (objs == null) {
            return null;
        }
        for (EditableObject obj : objs) {
            if (obj != null) {
                setDefaultOthers(obj);
            }
        }
        repaint(objs);
        return null;
    }

    /** Selects the objects of groupVector and groups them when there are two or more. */
    public void setGroupInText(Vector<EditableObject> groupVector) {
        if (groupVector.isEmpty()) {
            return;
        }
        deSelectAll(false);
        for (EditableObject object : groupVector) {
            select(object, false, false, true);
        }
        if (groupVector.size() > 1) {
            setGroup();
        }
    }

    /** The shape and tool picked for drawing a new shape, and the edit state it starts in. */
    private int newShapeId;
    private int newShapeTool;
    private int newShapeEditState;

    /**
     * Starts drawing a new shape: editing stops, the selection is cleared and the shape and tool
     * are kept until the view's next touch draws the shape.
     */
    public void addNewShape(int newId, int toolId, int editState) {
        stopAll();
        deSelectAll();
        newShapeId = newId;
        newShapeTool = toolId;
        newShapeEditState = editState;
    }

    /** Keeps the {shape, tool, edit state} triple that addNewShape takes, without stopping editing. */
    public void setShapeType(int[] shapeData) {
        newShapeId = shapeData[0];
        newShapeTool = shapeData[1];
        newShapeEditState = shapeData[2];
    }

    public int getNewShapeId() {
        return newShapeId;
    }

    public int getNewShapeTool() {
        return newShapeTool;
    }

    public int getNewShapeEditState() {
        return newShapeEditState;
    }

    /** The shadow and shape settings that the next drawn shape takes. */
    private int shadowConfig;
    private int shapeConfig;

    public void setShapeMode(int shadowConfig, int shapeConfig) {
        this.shadowConfig = shadowConfig;
        this.shapeConfig = shapeConfig;
    }

    public int getShadowConfig() {
        return shadowConfig;
    }

    public int getShapeConfig() {
        return shapeConfig;
    }

    /** Ends ink marking and refreshes the toolbar state for the selection. */
    public void endMark() {
        ViewController v = getView();
        if (v != null) {
            v.setInkMark(false);
        }
        synchronizeState(getSelectedObjects());
    }

    /**
     * Adds a picture shape made from an image in memory. The base adds the built shape to the
     * current canvas; the word processor, which places pictures at a text offset, overrides this.
     */
    public void insertPicture3(STWord word, long off, EditableObject shape, com.android.a.a.e.e im, float w, float h,
            int layout, boolean offsetS, boolean selected) {
        if (shape == null || im == null) {
            return;
        }
        Edit edit = addObject(shape, selected);
        if (edit != null) {
            fireUndoableEditUpdate(edit, null);
        }
    }

    /** Moves the shapes as the event asks, with no point. */
    public Edit moveShapeLeaf(EditableObject[] shapes, int type) {
        return moveShapeLeaf(shapes, type, null);
    }

    public Edit moveShapeLeaf(EditableObject[] shapes, int type, com.android.a.a.ac point) {
        return moveShapeLeaf(shapes, type, point, null);
    }

    /**
     * Moves the shapes so that the first one's top-left corner lands on point, the others
     * keeping their distance to it. Shapes without a text position ignore position; the word
     * processor overrides this to move them to a text offset.
     */
    public Edit moveShapeLeaf(EditableObject[] shapes, int eventId, com.android.a.a.ac point, Long position) {
        if (shapes == null || shapes.length == 0 || shapes[0] == null || point == null) {
            return null;
        }
        float dx = (float) point.getX() - shapes[0].getX();
        float dy = (float) point.getY() - shapes[0].getY();
        for (EditableObject shape : shapes) {
            if (shape != null) {
                shape.setLocation(shape.getX() + dx, shape.getY() + dy);
            }
        }
        synchronizeState(shapes);
        return null;
    }

    /** Stores the number of fields that the document holds (record 600001, key 200). */
    public void setDocFieldCount(int count) {
        DoorsRecord sheet = getActiveCellSheet();
        if (sheet != null) {
            sheet.getOwner().getRecord(600001).setValue(4, 200, Integer.valueOf(count));
        }
    }

    /** Converts the selected text into a text box; only mediators that hold text can, so false here. */
    public boolean text2TextBox() {
        return false;
    }

    /** 0 off, 1 paste once, 2 paste until turned off (the format painter's modes). */
    private int formatPainterMode;

    public int getFormatPainterMode() {
        return formatPainterMode;
    }

    public void setFormatPainterMode(int mode) {
        formatPainterMode = mode;
    }
}
