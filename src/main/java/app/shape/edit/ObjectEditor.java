/*
 * Carries out shape operations (resize, group, ungroup, move to another layer, delete, apply a
 * style) and packages each change as an undoable Edit, mostly a CompoundEdit built from the nested
 * edit classes. Most nested edits capture a before-state when they are constructed. On each undo
 * or redo they swap that state with the live one, so a single swap method serves both directions,
 * and each runs only when the base undo or redo returns true. ObjectGroupEdit wraps a whole
 * operation and, after its nested edits run, restores the selection through reselectObjects on
 * redo and reselectObjectsWithIndex on undo. The instance methods depend on the mediator held by
 * the editor until detach clears it.
 */
package app.shape.edit;

import com.android.a.a.ac;
import com.android.a.a.d.n;
import com.android.a.a.d.p;
import emo.layout.ColorHelper;
import emo.commonkit.ChartAttributes;
import emo.commonkit.ChartUtils;
import emo.commonkit.FillAttrKit;
import emo.commonkit.ShapeUtils;
import emo.commonkit.ShapeUtils2;
import emo.commonkit.media.PlayableMedia;
import app.doors.AttributeTable;
import app.doors.DoorsRecord;
import emo.doors.settings.AppSettings;
import emo.doors.undo.CompoundEdit;
import emo.pg.undo.UndoObjectEdit;
import emo.doors.undo.Edit;
import emo.doors.undo.PasteResult;
import emo.api.chart.ChartContext;
import emo.api.chart.ChartElement;
import emo.editor.control.EditModel;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.editor.control.SolidObjectEditor;
import emo.editor.control.ViewController;
import emo.sheet.SheetModel;
import emo.doc.model.Document2;
import emo.doc.model.ObjectHandler;
import app.table.action.TextEditor;
import emo.graphics.HitTester;
import emo.graphics.ShapeSelectionEvent;
import emo.elbow.ConnectorShape;
import emo.elbow.AdjustableShape;
import emo.elbow.ElbowConnector;
import emo.drawing.shape.ShapeObject;
import emo.graphics.shape.animation.AnimationObject;
import emo.g.style.BulletAttrs;
import emo.drawing.shape.ShapeObject;
import emo.drawing.shape.GroupShape;
import emo.drawing.shape.GroupShape2;
import emo.drawing.shape.ObjectContainer;
import emo.drawing.shape.ShapeHelper;
import emo.main.MainApp;
import emo.pg.model.PresentationModel;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.control.undo.LayoutEdit;
import emo.simpletext.control.undo.TextEditRecord;
import emo.simpletext.table.TableHelper;
import app.wp.control.ControlUtil;
import app.wp.control.TextObject;
import emo.wp.funcs.wpshape.WPShapeMediator;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Vector;

/**
 * The operations are instance methods bound to one mediator. The selection restorers and the
 * group-list helpers are static so that the nested edit classes can call them without an editor
 * instance.
 */
public class ObjectEditor {
    private EditorController mediator;

    public ObjectEditor(EditorController mediator) {
        this.mediator = mediator;
    }

    /**
     * Appends the group id to the object's group-id list and always records an undo edit for the
     * change to that list.
     */
    public static Edit setLevel(EditableObject child, int value) {
        return setLevelInfo(child, value, true);
    }

    /**
     * Cuts the object's group-id list to how deeply it is nested in groups, then appends the group
     * id value. For example, a child inside a group that is itself inside a group is cut to m = 2
     * entries and then gets a third. If nothing needs nesting entries, the list ends as {value}.
     */
    public static Edit setLevelInfo(EditableObject child, int value, boolean record) {
        // The list is read before any change and handed unchanged to IndexEdit, so undo puts back
        // exactly the entries the object had, whether the list is then cut, cleared or only
        // extended by the append below.
        int[] old = child.getPointValues();
        int n = old != null ? old.length : 0;
        int m;
        // Nesting entries survive only when the object already has a list and CanvasLayout finds a
        // container frame for it. Otherwise m stays 0 and every old entry is dropped before the
        // new group id is appended.
        if (n > 0 && CanvasLayout.findContainerFrame(child) != null) {
            // count the nesting depth of enclosing groups
            EditableObject parent = (GroupShape2) child.getBoundEditor();
            // The direct owner counts as 1, and each further owner reached through getBoundEditor
            // adds 1. An object whose owner sits inside one more group gets m = 2, and an object
            // with no enclosing owner beyond the first keeps m = 1.
            m = 1;
            while (parent != null) {
                parent = (GroupShape2) parent.getBoundEditor();
                if (parent != null) {
                    m++;
                }
            }
        } else {
            m = 0;
        }
        IndexEdit ret = null;
        // The list is replaced only when its length differs from the depth. For n = 3 and m = 2,
        // the first two entries are copied into a new array and value becomes the third. For n = 2
        // and m = 2 the list is kept as it is, and value is appended as a third entry.
        if (n != m) {
            int[] idx;
            if (m != 0) {
                idx = new int[m];
            } else {
                // With m = 0 the list is set to null rather than to an empty array, so appendIndex
                // starts from no list at all and the object ends with value as its only entry.
                idx = null;
            }
            if (idx != null && old != null) {
                System.arraycopy(old, 0, idx, 0, m);
            }
            child.setGroupIndexList(idx);
        }
        child.appendIndex(value); // the group id goes to the end of the list that IndexEdit restores
        // ret is never assigned, so a call with record set to false returns null and nothing keeps
        // the old list for undo. groupObjects goes through setLevel and therefore always gets an
        // IndexEdit it can add to its group edit.
        return record ? new IndexEdit(child, old) : ret;
    }

    /**
     * Cuts the links between the given objects and the connectors around them. Returns an
     * ObjectSnapshotEdit of every connector involved, or null when the list is empty or no
     * connector turns up. An object whose state passes ShapeHelper.isAutoShape is itself snapshot.
     * For any other object, each enumerated element without a bound editor is snapshot. The
     * HashSet keeps a single entry when two of the objects share the same connector.
     */
    public static Edit unlinkObjects(Vector<EditableObject> objects) {
        ObjectSnapshotEdit edit = null;
        if (objects.size() > 0) {
            int size = objects.size();
            HashSet<EditableObject> embedList = null;
            for (int i = 0; i < size; i++) {
                EditableObject obj = objects.get(i);
                if (ShapeHelper.isAutoShape(obj.getState())) {
                    if (embedList == null) {
                        embedList = new HashSet<EditableObject>();
                    }
                    embedList.add(obj);
                } else {
                    Enumeration enm = obj.elements();
                    if (enm != null) {
                        while (enm.hasMoreElements()) {
                            EditableObject emb = (EditableObject) enm.nextElement();
                            // Elements that have a bound editor are left out here, as in the
                            // element loops of resizeObjects, so only free-standing connectors are
                            // recorded.
                            if (emb.getBoundEditor() != null) {
                                continue;
                            }
                            if (embedList == null) {
                                embedList = new HashSet<EditableObject>();
                            }
                            embedList.add(emb);
                        }
                    }
                }
            }
            // The snapshot is built before the second loop cuts any link, because
            // ObjectSnapshotEdit reads the start and end shapes when it is constructed. Built
            // afterwards, its undo would restore empty links.
            edit = embedList != null ? new ObjectSnapshotEdit(embedList.toArray(new EditableObject[0])) : null;
            size = objects.size();
            for (int i = 0; i < size; i++) {
                EditableObject obj = objects.get(i);
                if (ShapeHelper.isAutoShape(obj.getState())) {
                    ElbowConnector connector = (ElbowConnector) obj.getShapeData();
                    // getRenderer holds the start shape and getEditorRenderer the end shape,
                    // matching how ObjectSnapshotEdit restores them through setStartShapeAndUpdate
                    // and setEndShapeAndUpdate. Each end is cleared only if something is attached
                    // there.
                    if (connector.getRenderer() != null) {
                        connector.setStartShape(obj, null);
                    }
                    if (connector.getEditorRenderer() != null) {
                        connector.setEndShape(obj, null);
                    }
                } else {
                    // Objects that are not connectors are taken out of the layout through
                    // LayoutHelper. In this method the connectors attached to them are only
                    // snapshot, not cut.
                    LayoutHelper.detachFromLayout(obj);
                }
            }
        }
        return edit;
    }

    /**
     * Restores chart-specific selection after objects are reselected. A single top-level chart
     * (content type 3 holding a ChartElement, no bound editor) gets item -2 when its chart
     * mediator already has selected objects. Otherwise it gets item 0, and the view mediator's
     * object-selected flag is cleared. Any other selection whose first object has count 3 is
     * handled only in app type 3, by entering the application chart reached through the mediator
     * calls.
     */
    private static void updateChartSelection(ViewController viewController, EditableObject[] selected) {
        if (selected != null) {
            if (selected.length == 1 && selected[0].getContentType() == 3) {
                SolidObjectEditor solid = selected[0].getContentObject();
                if (solid instanceof ChartElement) {
                    ChartElement chartE = (ChartElement) solid;
                    if (selected[0].getBoundEditor() == null) {
                        ChartContext chartView = chartE.getDrawView();
                        if (chartView != null) {
                            if (chartView.getChartMediator().getSelectedObjects() != null) {
                                chartView.setSelectedItem(-2);
                            } else {
                                chartView.setSelectedItem(0);
                                viewController.getMediator().setObjectSelected(false);
                            }
                        }
                        // As written, && binds tighter than ||, so editing begins when the chart
                        // is not being edited and the count is 0, or whenever the count is 3
                        // regardless of the editing state.
                        if (!chartE.isEditing() && selected[0].getCount() == 0 || selected[0].getCount() == 3) {
                            ChartUtils.beginChartEdit(selected[0], chartE, viewController, null);
                        }
                    }
                }
            } else if (selected[0].getCount() == 3) {
                // Any exception from the mediator calls, the casts or the chart lookup is caught
                // and dropped, which leaves the selection as the caller already set it.
                try {
                    int type = viewController.getAppType();
                    if (type == 3) {
                        // The result of call(3, null) is used as an EditorController and that of
                        // call(9, null) as a ChartContext. The controller has its whole selection
                        // cleared before the chart object is entered in it.
                        Object obj = viewController.getMediator().call(3, null);
                        EditorController mediator = (EditorController) obj;
                        mediator.deSelectAll(false);
                        Object obj2 = viewController.getMediator().call(9, null);
                        ChartContext oleChart = (ChartContext) obj2;
                        ChartElement app = oleChart.getIApplicationChart();
                        Object solid2 = app.getSolidObject();
                        if (app != null && solid2 != null && solid2 != null && (solid2 instanceof EditableObject)) {
                            EditableObject obj3 = (EditableObject) solid2;
                            // In a read-only document the chart object is only selected through
                            // the mediator. Otherwise it is attached to the view. Chart editing
                            // then begins in either case, and focus returns to this view's
                            // component afterwards.
                            if (!AppSettings.isReadOnlyDoc()) {
                                obj3.attachToView(true);
                            } else {
                                mediator.select(obj3, true);
                            }
                            ChartUtils.beginChartEdit(obj3, app, mediator.getView(), null);
                            viewController.getComponent().requestFocus();
                        }
                    }
                } catch (Exception ee) {
                }
            }
        }
    }

    /**
     * Runs only for a single non-null chart selection that has a draw view. The chart mediator's
     * own selection, when present, is passed back to its synchronizeState so the inner chart items
     * match. Every other input does nothing.
     */
    private static void synchronizeChartSelection(EditableObject[] objects) {
        if (objects != null && objects.length == 1 && objects[0] != null && objects[0].getContentType() == 3 && (objects[0].getContentObject() instanceof ChartElement)) {
            ChartContext cont = ((ChartElement) objects[0].getContentObject()).getDrawView();
            if (cont != null) {
                EditableObject[] extra = cont.getChartMediator().getSelectedObjects();
                if (extra != null) {
                    cont.getChartMediator().synchronizeState(extra);
                }
            }
        }
    }

    /**
     * Java picks this overload when the caller's static type is CellChange, as in
     * SelectionEdit.undo. It forwards to the undo-side routine with index -1, so the text record
     * is undone rather than redone.
     */
    private static void reselectObjects(CellChange mediator, EditableObject[] oldSelections, EditableObject target, boolean selected, int source, TextEditRecord action) {
        reselectObjectsWithIndex(mediator, oldSelections, target, selected, source, action, -1);
    }

    /**
     * Redo-side restore of a selection. It reads the current selection and the object being
     * edited, restarts editing on target if one was captured, and deselects when the selection has
     * changed. It then reattaches oldSelections, fires a selection event, replays the text record
     * forward and synchronizes state. Reading first keeps the comparison on the selection as it
     * stood before this call changed anything.
     */
    private static void reselectObjects(EditorController mediator, EditableObject[] oldSelections, EditableObject target, boolean selected, int source, TextEditRecord action) {
        EditableObject[] currSelections = mediator.getSelectedObjects();
        ViewController view = mediator.getView();
        EditableObject activeOld = null;
        // In app type 2 the mediator's call(0, null) runs before the editing state and the edited
        // object are read.
        if (view != null && view.getAppType() == 2) {
            mediator.call(0, null);
        }
        boolean editing = view != null ? view.isEditing() : false;
        if (view != null) {
            // activeOld is the object the view is editing. In app type 3 it comes from the view of
            // the mediator returned by call(3, null), and any exception there leaves it null.
            if (view.getAppType() != 3) {
                activeOld = view.getEditObject();
            } else {
                try {
                    Object obj = view.getMediator().call(3, null);
                    EditorController mediator2 = (EditorController) obj;
                    activeOld = mediator2.getView().getEditObject();
                } catch (Exception e) {
                }
            }
        }
        // target is the object another mediator was editing when the edit was built. It is
        // selected in the active mediator and editing restarts on it, and it is detached from that
        // mediator once oldSelections are reattached.
        if (target != null) {
            EditorController mediator2 = MainApp.getInstance().getActiveMediator();
            mediator2.select(target, true);
            mediator2.getView().beginEdit();
        }
        boolean newSelection;
        // newSelection is true only when there is no target, both arrays exist, and they differ in
        // length, differ in any element by identity, or validate() returns true for an element.
        // Old {A, B} against current {A, C} gives true. {A} against {A} with validate false gives
        // false, and any target gives false.
        if (target == null && currSelections != null && oldSelections != null) {
            if (currSelections.length == oldSelections.length) {
                newSelection = false;
                for (int i = 0; i < currSelections.length; i++) {
                    if (currSelections[i] != oldSelections[i] || currSelections[i].validate()) {
                        newSelection = true;
                        break;
                    }
                }
            } else {
                newSelection = true;
            }
        } else {
            newSelection = false;
        }
        // Deselection needs a changed selection and is skipped in one case: an edit is open
        // (editing or activeOld), exactly one object was selected before, and that object is still
        // first in the current selection.
        if ((!editing && activeOld == null || oldSelections == null || oldSelections.length != 1 || currSelections == null || currSelections[0] != oldSelections[0]) && newSelection) {
            mediator.deSelectAll(false);
        }
        // If the view is gone by this point, nothing is reattached, no event fires and the record
        // is not replayed.
        if (mediator.getView() == null) {
            return;
        }
        if (oldSelections != null) {
            mediator.getView().getAppType();
            updateChartSelection(view, oldSelections);
            for (int i = 0; i < oldSelections.length; i++) {
                // Objects of content type 10 whose left margin is 0 are not reattached. Every
                // other old object is attached to the view, and its canvas selection is reset.
                if (!(oldSelections[i].getContentType() == 10 && oldSelections[i].getLeftMargin() == 0)) {
                    oldSelections[i].attachToView(true);
                    CanvasLayout.resetSelectedObjects(view, oldSelections[i]);
                }
            }
            if (target != null) {
                target.detachFrom(MainApp.getInstance().getActiveMediator());
            }
        } else if (mediator.isObjectSelect()) {
            mediator.setObjectSelected(false);
        }
        // The event fires after the reattach loop, so listeners see the restored selection. The
        // selected flag and source are passed through from the edit that asked for the restore.
        mediator.getModel().fireStateChangeEvent(ShapeSelectionEvent.obtain(mediator.getView(), oldSelections, selected, source));
        if (action != null) {
            // The edit's text record is replayed forward here. The undo-side routine calls undo on
            // the record instead.
            action.redo();
        }
        mediator.resetCursor();
        // App type 1 synchronizes only a non-null selection, and app type 0 does not synchronize
        // at all. Every other type synchronizes and also passes the chart's inner selection back
        // through synchronizeChartSelection.
        if (mediator.getView().getAppType() == 1) {
            if (oldSelections != null) {
                mediator.synchronizeState(oldSelections);
            }
        } else if (mediator.getView().getAppType() != 0) {
            mediator.synchronizeState(oldSelections);
            synchronizeChartSelection(oldSelections);
        }
    }

    /**
     * Undo-side restore of a selection, used by ObjectGroupEdit.undo and by the CellChange
     * overload. Unlike the redo side, it stops all editing when nothing is selected but an edit is
     * open, and clears the active mediator when editing with index 100. It also remembers a
     * chart's selected item across deselection, marks objects with setSelected instead of
     * attachToView, and undoes the text record.
     */
    private static void reselectObjectsWithIndex(EditorController mediator, EditableObject[] oldSelections, EditableObject target, boolean selected, int source, TextEditRecord record, int index) {
        boolean newSelection;
        boolean editing;
        EditableObject activeOld = null;
        ViewController view = mediator.getView();
        if (view != null && view.getAppType() == 2) {
            mediator.call(0, null);
        }
        if (view != null) {
            editing = view.isEditing();
            if (view.getAppType() != 3) {
                activeOld = view.getEditObject();
            } else {
                try {
                    Object obj = view.getMediator().call(3, null);
                    EditorController mediator2 = (EditorController) obj;
                    activeOld = mediator2.getView().getEditObject();
                } catch (Exception e) {
                }
            }
        } else {
            editing = false;
        }
        // Here the current selection is read after call(0, null) has run, whereas the redo side
        // reads it before.
        EditableObject[] currSelections = mediator.getSelectedObjects();
        // An open edit with nothing selected is stopped first, so that reselecting the old objects
        // does not leave that edit running alongside them.
        if (currSelections == null && (editing || activeOld != null)) {
            mediator.stopAll();
        }
        // Index 100 is what deleteObjects passes to its ObjectGroupEdit, so undoing a delete while
        // editing clears the active mediator's selection before the deleted objects come back.
        if (editing && index == 100) {
            MainApp.getInstance().getActiveMediator().deSelectAll();
        }
        if (target != null) {
            EditorController tempMediator = MainApp.getInstance().getActiveMediator();
            tempMediator.select(target, true);
            tempMediator.getView().beginEdit();
        }
        if (target == null && currSelections != null && oldSelections != null) {
            if (currSelections.length == oldSelections.length) {
                newSelection = false;
                int i = currSelections.length;
                for (int i2 = 0; i2 < i; i2++) {
                    if (currSelections[i2] != oldSelections[i2] || currSelections[i2].validate()) {
                        newSelection = true;
                        break;
                    }
                }
            } else {
                newSelection = true;
            }
        } else {
            newSelection = false;
        }
        if ((!editing && activeOld == null || oldSelections == null || oldSelections.length != 1 || currSelections == null || currSelections[0] != oldSelections[0]) && newSelection) {
            // The chart's selected item is read before deSelectAll, so the value compared
            // afterwards is the one from before deselection. Only 0 leads to showChartAreaSource.
            // The value stays -1 when the first old object is not a chart.
            int type2 = -1;
            if (oldSelections[0].getContentType() == 3 && (oldSelections[0].getContentObject() instanceof ChartElement)) {
                ChartElement chart = (ChartElement) oldSelections[0].getContentObject();
                if (chart != null) {
                    ChartContext context = chart.getDrawView();
                    if (context != null) {
                        type2 = context.getSelectItem();
                    }
                }
            }
            mediator.deSelectAll(false);
            if (oldSelections != null && oldSelections.length == 1 && oldSelections[0].getContentType() == 3 && (oldSelections[0].getContentObject() instanceof ChartElement)) {
                ChartElement chart2 = (ChartElement) oldSelections[0].getContentObject();
                if (chart2 != null) {
                    ChartContext context2 = chart2.getDrawView();
                    if (!(context2 == null || type2 != 0)) {
                        context2.showChartAreaSource();
                    }
                }
            }
        }
        if (oldSelections != null) {
            int i3 = oldSelections.length;
            updateChartSelection(view, oldSelections);
            for (int j = 0; j < i3; j++) {
                if (!(oldSelections[j].getContentType() == 10 && oldSelections[j].getLeftMargin() == 0)) {
                    // setSelected marks the object in this view. The redo side uses
                    // attachToView(true) at the same step.
                    oldSelections[j].setSelected(view, true);
                    CanvasLayout.resetSelectedObjects(view, oldSelections[j]);
                }
            }
        }
        mediator.getModel().fireStateChangeEvent(ShapeSelectionEvent.obtain(mediator.getView(), oldSelections, selected, source));
        if (target != null) {
            // target is detached only after the event has fired, so listeners still see it
            // attached to the active mediator.
            target.detachFrom(MainApp.getInstance().getActiveMediator());
        }
        if (record != null) {
            record.undo();
        }
        mediator.resetCursor();
        // Every app type synchronizes here, even with a null selection, unlike the type-dependent
        // branches on the redo side.
        mediator.synchronizeState(oldSelections);
        synchronizeChartSelection(oldSelections);
    }

    /**
     * Resizes every copy by width and height, updates the connectors attached to the copies, and
     * returns one compound edit, or null when there is nothing to do. The connector snapshot from
     * LayoutHelper is the first edit added. The ShapeLayoutAction is created before any object
     * changes but added after the resize, followed by the parent's layout action and the canvas
     * drop edit.
     */
    public Edit resizeObjects(CellChange canvas, EditableObject[] copies, float width, float height, int actionType) {
        if (copies == null) {
            return null;
        }
        ObjectContainer parent = CanvasLayout.findOwningCanvas(copies[0]);
        // Clamping applies only to copies inside a canvas when the selection cannot move as a
        // whole. The method returns null when the canvas is group-like with visible flag 2 and the
        // first copy has a text direction. It also returns null when the clamped sizes are both 0,
        // for example a clamp result of (0, 0).
        if (!(parent == null || CanvasLayout.isMovableSelection(copies))) {
            if (parent.isGroupLike() && parent.isVisibleFlag2() && copies[0].getTextDirection() != 0) {
                return null;
            }
            com.android.a.a.d.n.b clamped = CanvasLayout.clampOffset(parent, copies, width, height);
            width = clamped.a;
            height = clamped.b;
            if (width == 0.0f && height == 0.0f) {
                return null;
            }
        }
        CompoundEdit container = new ObjectGroupEdit(canvas, copies, copies);
        ShapeLayoutAction layoutAction = new ShapeLayoutAction(canvas, copies, 4);
        container.addEdit(LayoutHelper.buildUndoEdit(copies));
        int type = canvas.getView().getAppType();
        int n = copies.length;
        HashSet hashSet = null;
        for (int i = 0; i < n; i++) {
            emo.drawing.model.ShapeModel shape = copies[i].getShapeData();
            com.android.a.a.d.n center = shape.getCenter();
            // The center is read before resizeBounds, so moveChildren moves children relative to
            // where the shape stood before it was resized.
            float centerX = (float) center.getX();
            float centerY = (float) center.getY();
            if (ShapeUtils2.isSpecialType(copies[i].getState(), false)) {
                ElbowConnector connector = (ElbowConnector) copies[i].getShapeData();
                EditableObject begin = connector.getRenderer();
                EditableObject end = connector.getEditorRenderer();
                EditableObject beginTop = begin;
                if (begin != null) {
                    // The loop climbs getBoundEditor to the outermost group, so the position check
                    // below covers that group as well as the attached shape itself.
                    while (beginTop.getBoundEditor() != null) {
                        beginTop = (GroupShape2) beginTop.getBoundEditor();
                    }
                }
                EditableObject endTop = end;
                if (end != null) {
                    while (endTop.getBoundEditor() != null) {
                        endTop = (GroupShape2) endTop.getBoundEditor();
                    }
                }
                // A connector is resized only if neither end is attached to a shape that has a
                // nonzero position, or whose outermost group has one. In that case it loses both
                // links first. A connector with such an attached end is not resized here.
                if ((begin == null || !begin.hasNonZeroPosition() && !beginTop.hasNonZeroPosition())
                        && (end == null || !end.hasNonZeroPosition() && !endTop.hasNonZeroPosition())) {
                    connector.setStartShape(copies[i], null);
                    connector.setEndShape(copies[i], null);
                    copies[i].resizeBounds(width, height, width, height, 0);
                }
            } else {
                copies[i].resizeBounds(width, height, width, height, 0);
                // In app type 2, resizing a seekable media object clears the presentation model's
                // elements.
                if (type == 2 && LayoutHelper.hasMedia(copies[i]) && ((PlayableMedia) copies[i].getContentObject()).isSeekable()) {
                    EditModel model = canvas.getModel();
                    if (model instanceof PresentationModel) {
                        ((PresentationModel) model).clearElements();
                    }
                }
            }
            AnchorTool.setSubtreeFlag(copies[i], true);
            copies[i].moveChildren(shape, centerX, centerY);
            LayoutHelper.refresh(copies[i]);
            // The getTag chain is followed to its end and that object is marked changed, so the
            // change flag lands on the outermost owner.
            if (type == 2) {
                EditableObject topObj = copies[i];
                while (topObj.getTag() != null) {
                    topObj = (EditableObject) topObj.getTag();
                }
                topObj.getEditInfo().setChanged(true);
            }
            // Each attached connector without a bound editor gets its offsets updated against this
            // copy and goes into the set, so a connector attached to two copies is routed once.
            Enumeration childs = copies[i].elements();
            while (childs.hasMoreElements()) {
                EditableObject embed = (EditableObject) childs.nextElement();
                if (embed.getBoundEditor() != null) {
                    continue;
                }
                if (hashSet == null) {
                    hashSet = new HashSet<>();
                }
                hashSet.add(embed);
                ((ElbowConnector) embed.getShapeData()).updateOffsets(copies[i]);
            }
        }
        // Routing waits until every copy is resized, so a connector between two resized shapes is
        // routed against the final bounds of both.
        if (hashSet != null) {
            for (EditableObject embed : (HashSet<EditableObject>) hashSet) {
                ((ElbowConnector) embed.getShapeData()).computeRoute2(embed);
            }
        }
        // A third pass relinks each connector to every resized copy it is attached to, after all
        // the routes are computed.
        for (int i = 0; i < n; i++) {
            Enumeration childs2 = copies[i].elements();
            if (childs2 != null) {
                while (childs2.hasMoreElements()) {
                    EditableObject embed2 = (EditableObject) childs2.nextElement();
                    if (embed2.getBoundEditor() != null) {
                        continue;
                    }
                    ((ElbowConnector) embed2.getShapeData()).relinkShape(embed2, copies[i]);
                }
            }
        }
        // Editor bounds and the cursor are reset before the trailing layout and drop edits are
        // added.
        canvas.resetEditorBounds();
        canvas.resetCursor();
        container.addEdit(layoutAction);
        if (parent != null) {
            container.addEdit(new ShapeLayoutAction(canvas, new EditableObject[]{parent}, 6));
        }
        // The drop edit from CanvasLayout is the last one added, and container.end() then closes
        // the compound edit.
        container.addEdit(CanvasLayout.dropObjectsOnCanvas(canvas, copies, actionType));
        container.end();
        return container;
    }

    /**
     * Deletes whatever the mediator has selected now, with the same rules and return value as
     * deleteObjects.
     */
    public Edit deleteSelectedObjects(EditModel current, boolean removeContent, boolean dirty) {
        return deleteObjects(this.mediator.getSelectedObjects(), current, removeContent, dirty);
    }

    /**
     * Takes apart each qualifying group in newSelection and returns the undo edit. The first pass
     * collects the children of arrow shapes, and content-type-21 objects that are not group-like,
     * and snapshots their connectors. An object is handled as a group when it has a nonzero
     * position, validate() returns true, its content type is not 27 and it is not group-like.
     * Every other object is detached from the view.
     */
    public Edit ungroupObjects(EditModel model, EditableObject[] newSelection) {
        ArrayList memberChildren = new ArrayList<>();
        ArrayList groups = new ArrayList<>();
        ArrayList mergedChildren = new ArrayList<>();
        int n = newSelection.length;
        for (int i = 0; i < n; i++) {
            if (newSelection[i].isArrowShape()) {
                EditableObject[] arrowChildren = newSelection[i].getChildren();
                if (arrowChildren != null) {
                    for (EditableObject ch : arrowChildren) {
                        mergedChildren.add(ch);
                    }
                }
            } else if (newSelection[i].getContentType() == 21 && !newSelection[i].isGroupLike()) {
                mergedChildren.add(newSelection[i]);
            }
        }
        EditableObject[] targets = (EditableObject[]) mergedChildren.toArray(new EditableObject[0]);
        mergedChildren.clear();
        ObjectSnapshotEdit snapEdit = LayoutHelper.buildUndoEdit(targets);
        Edit[] extras;
        if (memberChildren.size() > 0) {
            extras = (PositionEdit[]) memberChildren.toArray(new PositionEdit[0]);
        } else {
            extras = null;
        }
        if (extras == null && targets != null) {
            extras = new Edit[]{new ShapeLayoutAction(this.mediator, targets, 10, false)};
        }
        memberChildren.clear();
        // validate() runs here for every object with a nonzero position, and is called again in
        // the test of the next loop.
        for (int i = 0; i < n; i++) {
            if (newSelection[i].hasNonZeroPosition()) {
                newSelection[i].validate();
            }
        }
        ViewController view = this.mediator.getView();
        for (int i = 0; i < n; i++) {
            if (newSelection[i].hasNonZeroPosition() && newSelection[i].validate() && newSelection[i].getContentType() != 27 && !newSelection[i].isGroupLike()) {
                // The object is cast to GroupShape, and its sub-group becomes that group's member
                // list. The members are added to mergedChildren from last to first.
                EditableObject[] memChildren = ((GroupShape) newSelection[i]).getSubGroup();
                memberChildren.add(memChildren);
                groups.add(newSelection[i]);
                if (memChildren != null) {
                    boolean isArrow = newSelection[i].isArrowShape();
                    for (int k = memChildren.length - 1; k >= 0; k--) {
                        mergedChildren.add(memChildren[k]);
                        // Members of an arrow-shaped group take the group's border style before
                        // they are set free.
                        if (isArrow) {
                            memChildren[k].setBorderStyle(newSelection[i].getBorderStyle());
                        }
                    }
                }
            } else {
                newSelection[i].attachToView(false);
            }
        }
        ObjectGroupEdit outerCompound;
        if (groups.size() > 0) {
            GroupShape[] gp = new GroupShape[groups.size()];
            EditableObject[][] cps = new EditableObject[groups.size()][];
            groups.toArray(gp);
            memberChildren.toArray(cps);
            // The outer edit goes from newSelection to the merged members. setSkipSnapshot(true)
            // turns off the temporary select-state repaint that ObjectGroupEdit otherwise does on
            // undo and redo.
            outerCompound = new ObjectGroupEdit(this.mediator, newSelection, (EditableObject[]) mergedChildren.toArray(new EditableObject[]{null}));
            outerCompound.setSkipSnapshot(true);
            mergedChildren.clear();
            // LinkGroupsEdit pairs each group with its member array by index. The layout edits are
            // nested inside it, and it is ended before being added to the outer edit.
            CompoundEdit eup = new LinkGroupsEdit(gp, cps);
            if (extras != null) {
                int len = extras.length;
                for (int i2 = 0; i2 < len; i2++) {
                    eup.addEdit(extras[i2]);
                }
            }
            eup.end();
            outerCompound.addEdit(eup);
            int len = groups.size();
            for (int i2 = 0; i2 < len; i2++) {
                EditableObject[] members = (EditableObject[]) memberChildren.get(i2);
                if (members != null && members.length > 0) {
                    EditableObject group = (EditableObject) groups.get(i2);
                    // rotated is true when the group's float attribute is nonzero, and connector
                    // members rebuild from their points with it. The layer is read before the
                    // mediator's ungroup call changes the model.
                    boolean rotated = group.getFloatAttr() != 0.0f;
                    int level = model.getLayer(group);
                    // In app type 2, taken from MainApp rather than the view, all members are
                    // reset before any of them is reattached.
                    if (MainApp.getInstance().getAppType() == 2) {
                        for (EditableObject member : members) {
                            member.reset();
                        }
                    }
                    int max = members.length;
                    for (int k = 0; k < max; k++) {
                        // Each member is attached to the view and reselected on the canvas before
                        // the ungroup edit for its group is built.
                        members[k].attachToView(true);
                        CanvasLayout.resetSelectedObjects(view, members[k]);
                        if (ShapeUtils2.isSpecialType(members[k].getState(), false)) {
                            ((ElbowConnector) members[k].getShapeData()).syncFromPoints(rotated);
                            members[k].refresh();
                        }
                    }
                    // The ungroup edit comes from the mediator used as a CellChange, with the
                    // group, its layer and its members. It is added once per group that has
                    // members.
                    outerCompound.addEdit(((CellChange) this.mediator).ungroup(model, group, level, members));
                }
            }
            outerCompound.end();
        } else {
            outerCompound = null;
        }
        // With a snapshot, the result is a plain CompoundEdit holding the group edit first and the
        // snapshot second. Without one, the group edit alone is returned, which is null when no
        // group qualified.
        if (snapEdit != null) {
            CompoundEdit wrapper = new CompoundEdit();
            wrapper.addEdit(outerCompound);
            wrapper.addEdit(snapEdit);
            wrapper.end();
            return wrapper;
        }
        return outerCompound;
    }

    /**
     * Puts the selected objects into a new GroupShape2 and returns the group edit. Each member has
     * the current ShapeUtils2.maxZOrder appended to its group-id list, recorded by an IndexEdit,
     * and is detached from the view. The counter is then raised by one, so maxZOrder 5 tags this
     * group's members with 5 and the next group with 6. Connector members whose two ends both lie
     * outside the grouped shapes lose both links.
     */
    public Edit groupObjects(EditModel model, EditableObject[] selectedObjects, boolean arrowAdj) {
        GroupShape2 group = new GroupShape2(this.mediator.getActiveCellSheet(), selectedObjects.length);
        Vector<EditableObject> objects = new Vector<EditableObject>();
        CompoundEdit g = new ObjectGroupEdit(this.mediator, selectedObjects, new EditableObject[]{group});
        // In app type 1, a layout action on the members is the first edit inside the group edit.
        if (this.mediator.getView().getAppType() == 1) {
            g.addEdit(new ShapeLayoutAction(this.mediator, selectedObjects, 6));
        }
        int length = selectedObjects.length;
        this.mediator.getView();
        ObjectSnapshotEdit snapshot = null;
        HashSet hashSet = null;
        for (int i = 0; i < length; i++) {
            g.addEdit(setLevel(selectedObjects[i], ShapeUtils2.maxZOrder));
            selectedObjects[i].attachToView(false);
            objects.add(selectedObjects[i]);
            if (ShapeHelper.isAutoShape(selectedObjects[i].getState())) {
                if (hashSet == null) {
                    hashSet = new HashSet<>();
                }
                hashSet.add(selectedObjects[i]);
            }
        }
        // The layer comes from the last selected object and is read before the members are
        // attached to the group.
        int layerIndex = model.getLayer(selectedObjects[length - 1]);
        group.attachChildren(selectedObjects, 0);
        if (hashSet != null) {
            // The snapshot is taken before any link is cut below, so undoing the group restores
            // those links.
            snapshot = new ObjectSnapshotEdit((EditableObject[]) hashSet.toArray(new EditableObject[0]));
            EditableObject[] expanded = ShapeUtils.expandGroups(selectedObjects);
            for (EditableObject connector1 : (HashSet<EditableObject>) hashSet) {
                ElbowConnector connector = (ElbowConnector) connector1.getShapeData();
                // A connector keeps both links if at least one end is among the expanded members.
                // Only a connector with both ends outside the group is unlinked.
                if (HitTester.indexOfObject(connector.getRenderer(), expanded) < 0 && HitTester.indexOfObject(connector.getEditorRenderer(), expanded) < 0) {
                    connector.setStartShapeAndUpdate(connector1, null, false);
                    connector.setEndShapeAndUpdate(connector1, null, false);
                }
            }
        }
        // The rest of the grouping, including the mediator's group edit and g.end(), runs only
        // when the last object has a layer other than -1.
        if (layerIndex != -1) {
            EditableObject[] children = new EditableObject[(selectedObjects.length + 1)];
            System.arraycopy(selectedObjects, 0, children, 0, selectedObjects.length);
            children[children.length - 1] = group;
            group.attachToView(true);
            g.addEdit(new GroupEdit(group, selectedObjects));
            // Members whose count is 3 or 0 have their alignment (attribute 16011) reset to 0.
            // GroupEdit saved the old values earlier.
            if (selectedObjects[0].getCount() == 3 || selectedObjects[0].getCount() == 0) {
                for (int i2 = 0; i2 < length; i2++) {
                    selectedObjects[i2].setSegType(0);
                }
            }
            if (snapshot != null) {
                g.addEdit(snapshot);
            }
            // The group is attached to the view and flagged before the mediator's group edit is
            // added, and that edit receives the members in selection order.
            group.setVisibleFlag3(true);
            g.addEdit(((CellChange) this.mediator).group(model, layerIndex, group, objects.toArray(new EditableObject[0])));
            // When the model is an ObjectContainer, the mediator's model assigns an object ID to
            // the new group.
            if (model instanceof ObjectContainer) {
                this.mediator.getModel().setObjectID(group);
            }
            g.end();
        }
        ShapeUtils2.maxZOrder++;
        return g;
    }

    /**
     * Moves the selected objects, expanded to their members, to targetLayer and returns one
     * compound edit. A member changes only when LayoutHelper allows it at that layer and its state
     * differs from targetLayer. Then each attached connector is snapshot, a layout action is
     * recorded, the style index is set, the connectors are detached from the member and the member
     * is detached from the mediator. A group-like owning canvas is afterwards refitted around its
     * children.
     */
    public Edit moveToLayer(EditableObject[] selectedObjects, int targetLayer) {
        CompoundEdit result = new CompoundEdit();
        ObjectContainer container = CanvasLayout.findOwningCanvas(selectedObjects[0]);
        HashSet hashSet = null;
        // The canvas bounds are captured before any change but added to the edit after the loop. A
        // second BoundsUndo below records the bounds just before the refit.
        CanvasLayout.BoundsUndo snapshot = container != null ? new CanvasLayout.BoundsUndo(container, false) : null;
        result.addEdit(new ObjectsEdit(selectedObjects));
        int length = selectedObjects.length;
        for (int i = 0; i < length; i++) {
            EditableObject[] expanded = ShapeUtils.expandGroup(selectedObjects[i]);
            if (expanded != null) {
                int n = expanded.length;
                for (int j = 0; j < n; j++) {
                    if (LayoutHelper.isEditableAt(expanded[j], targetLayer)) {
                        boolean isConnector = expanded[j].getShapeData() instanceof ElbowConnector;
                        if (expanded[j].getState() != targetLayer) {
                            Enumeration en = expanded[j].elements();
                            while (en.hasMoreElements()) {
                                if (hashSet == null) {
                                    hashSet = new HashSet<>();
                                }
                                EditableObject eo = (EditableObject) en.nextElement();
                                // HashSet.add returns true only the first time, so a connector
                                // attached to two moved members is snapshot once.
                                if (hashSet.add(eo)) {
                                    result.addEdit(new ObjectSnapshotEdit(new EditableObject[]{eo}));
                                }
                            }
                            result.addEdit(new ShapeLayoutAction(this.mediator, new EditableObject[]{expanded[j]}, 9));
                            expanded[j].setStyleIndex(targetLayer);
                            Enumeration en2 = expanded[j].elements();
                            while (en2.hasMoreElements()) {
                                ((ElbowConnector) ((EditableObject) en2.nextElement()).getShapeData()).detachShape(expanded[j]);
                            }
                            expanded[j].detachFrom(this.mediator);
                        }
                        // Flags are refreshed and listeners invalidated for every allowed member,
                        // including those already at the target layer.
                        ShapeFlags.refreshFlags(expanded);
                        expanded[j].getListenerSet().invalidate();
                    }
                }
            }
            // Bounds are reset on each selected object after all of its members are handled.
            selectedObjects[i].resetBounds();
        }
        result.addEdit(snapshot);
        if (container != null && container.isGroupLike()) {
            result.addEdit(CanvasLayout.clearCanvasContents(this.mediator, new ShapeObject[]{container}));
            // When visible flag 2 is on, the print flag is turned off for the refit and set back
            // to true afterwards.
            boolean beforeVisible = container.isVisibleFlag2();
            if (beforeVisible) {
                container.setPrintFlag(false);
            }
            result.addEdit(new CanvasLayout.BoundsUndo(container, false));
            com.android.a.a.d.p p = ShapeUtils2.unionBounds(container.getChildren());
            float left = container.getLeft();
            float top = container.getTop();
            float width = container.getWidth();
            float height = container.getHeight();
            // The busy flag is forced off for the bounds update and then restored to the value it
            // had before.
            boolean b = ShapeUtils2.isBusy();
            ShapeUtils2.setBusy(false);
            // updateBounds receives the change of each edge. Example: a canvas at left 10 with
            // width 100, whose children span x 5 to 125, gets a left change of 5 - 10 = -5 and a
            // right change of 125 - 110 = 15. Top and bottom are computed the same way.
            container.updateBounds((float) (p.getX() - left), (float) (p.getY() - top), (float) (p.getX() + p.getWidth() - (left + width)),
                    (float) (p.getY() + p.getHeight() - (top + height)), 3);
            ShapeUtils2.setBusy(b);
            if (beforeVisible) {
                container.setPrintFlag(beforeVisible);
            }
        }
        result.end();
        return result;
    }

    /**
     * Deletes objects and returns the undo edit, or null when nothing counts as deleted. After
     * filtering through LayoutHelper, an object with a text direction sends the selection to
     * OrgChartEditor, and objects inside a canvas are removed by that canvas alone. Otherwise
     * removeContent first clears sheet content or formats by border value. Each object is then
     * listed for removal unless change tracking keeps an animated shape by another author. Listed
     * objects are unlinked, their records removed, taken out of the model and their links deleted,
     * subject to revision tracking.
     */
    public Edit deleteObjects(EditableObject[] selectedObjects, EditModel model, boolean removeContent, boolean dirty) {
        EditableObject[] selection = LayoutHelper.collectEditable(selectedObjects);
        if (selection == null || selection.length < 1) {
            return null;
        }
        // A chart whose sheet reference has a sheet refreshes the active table before anything is
        // removed.
        if (selection[0] != null && selection[0].getContentType() == 3 && selection[0].getSheetRef().getFormats().getSheet() != null) {
            ChartUtils.refreshActiveTable();
        }
        // Only the first object's text direction is checked. A nonzero value hands the whole
        // selection to OrgChartEditor, and its result is returned as is.
        if (selection[0].getTextDirection() != 0) {
            return OrgChartEditor.promoteSelection(this.mediator);
        }
        ObjectContainer container = CanvasLayout.findOwningCanvas(selection[0]);
        // Inside a canvas, the canvas removes the selection itself. The edit runs from the
        // selection to the canvas, ends with the canvas bounds, and the event fires right away.
        if (container != null) {
            ShapeSelectionEvent event = ShapeSelectionEvent.obtain(this.mediator.getView(), container, 2);
            ObjectGroupEdit edit = new ObjectGroupEdit(this.mediator, selection, new EditableObject[]{container}, true);
            edit.addEdit(container.removeSelected(event, this.mediator));
            edit.addEdit(new CanvasLayout.BoundsUndo(container, false));
            edit.end();
            this.mediator.getModel().fireStateChangeEvent(event);
            return edit;
        }
        // Index 100 makes the undo of this edit clear the active mediator's selection while
        // editing, inside reselectObjectsWithIndex.
        ObjectGroupEdit action = new ObjectGroupEdit(this.mediator, selection, null, false, 100);
        boolean deleted;
        ShapeSelectionEvent event;
        if (selection != null) {
            String userName = AppSettings.getUserName();
            String docName = AppSettings.getLastPath();
            // Without change tracking both names are null, so every object passes the author test
            // below and is listed for removal.
            if (!AppSettings.isTrackChanges()) {
                userName = null;
                docName = null;
            }
            int n = selection.length;
            Vector removeList = new Vector<>();
            deleted = false;
            for (int i = 0; i < n; i++) {
                EditableObject object2 = selection[i];
                // With removeContent the model must be a SheetModel, since it is cast for each
                // object.
                if (removeContent) {
                    SheetModel ctrl = (SheetModel) model;
                    Edit edit2;
                    // Border value 12 always clears content. Values 13 to 18 clear content when
                    // there is content. When linked but empty, they clear the format if
                    // ColorHelper reports one, and otherwise do nothing. Values 20, 21, 22 and 24
                    // clear content only when linked and holding content. All these cases set
                    // deleted, and any other value leaves it unchanged.
                    switch (object2.getBorderValue()) {
                        case 12:
                            edit2 = ((emo.ss.autoshape.control.SheetMediator) ctrl.getShapeMediator()).clearContent(object2);
                            action.addEdit(edit2);
                            deleted = true;
                            break;
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                            if (object2.getLinkIndex() != -1) {
                                if (!object2.hasContent()) {
                                    if (ColorHelper.hasFormat(object2.getBorderValue())) {
                                        edit2 = ((emo.ss.autoshape.control.SheetMediator) ctrl.getShapeMediator()).clearFormat(object2);
                                        action.addEdit(edit2);
                                        deleted = true;
                                        break;
                                    }
                                    deleted = true;
                                    break;
                                }
                            } else if (!object2.hasContent()) {
                                deleted = true;
                                break;
                            }
                            edit2 = ((emo.ss.autoshape.control.SheetMediator) ctrl.getShapeMediator()).clearContent(object2);
                            action.addEdit(edit2);
                            deleted = true;
                            break;
                        case 20:
                        case 21:
                        case 22:
                        case 24:
                            if (object2.hasContent() && object2.getLinkIndex() != -1) {
                                edit2 = ((emo.ss.autoshape.control.SheetMediator) ctrl.getShapeMediator()).clearContent(object2);
                                action.addEdit(edit2);
                                deleted = true;
                                break;
                            }
                            deleted = true;
                            break;
                        default:
                            break;
                    }
                    // Every object's border flag is cleared when removeContent is set, whichever
                    // case it fell into.
                    object2.setBorderFlag(false);
                }
                emo.drawing.model.ShapeModel shape;
                boolean isRemove2;
                // An animated simple-type shape is kept when tracking is on and either its sub
                // value is set and differs from the user name, or its child vector is set and
                // differs from the last path. Every other object is listed for removal.
                if (ShapeUtils2.isSimpleType(object2.getState()) && ((AnimationObject) object2.getShapeData()).isAnimated() && (userName != null || docName != null)
                        && (shape = object2.getShapeData()) != null && shape instanceof AnimationObject) {
                    String subName;
                    if (userName != null && (subName = ((AnimationObject) shape).getSubValue()) != null && !subName.equals(userName)) {
                        isRemove2 = false;
                    } else {
                        isRemove2 = true;
                    }
                    if (docName != null && isRemove2) {
                        String patentPath = ((AnimationObject) shape).getChildVector();
                        if (patentPath != null && !patentPath.equals(docName)) {
                            isRemove2 = false;
                        }
                    }
                } else {
                    isRemove2 = true;
                }
                if (isRemove2) {
                    removeList.add(selection[i]);
                }
            }
            // The event is built for the whole selection before removal, and the links found later
            // are attached to it as extra shapes.
            event = ShapeSelectionEvent.obtain(this.mediator.getView(), selection, true, 2);
            if (removeList.size() > 0) {
                action.addEdit(unlinkObjects(removeList));
                boolean checkList;
                boolean isRemove;
                if (removeList.size() > 0) {
                    EditorController editor = this.mediator;
                    STWord word;
                    Document2 document;
                    // checkList comes from ContentTypeUtil.checkRevision at the first removed
                    // object's position, and only for an ObjectHandler mediator that has a word.
                    if (editor instanceof ObjectHandler && (word = editor.getWord()) != null) {
                        document = word.getDocument();
                        checkList = ContentTypeUtil.checkRevision(word,
                                TableHelper.getPositionOfObject(document, ((EditableObject[]) removeList.toArray(new EditableObject[0]))[0]));
                    } else {
                        checkList = false;
                        document = null;
                    }
                    isRemove = document != null && document.isTrackRevisions();
                    // Records are removed unless the mediator is an ObjectHandler, checkList is
                    // false, and either there is no document or the document tracks revisions.
                    if (!(this.mediator instanceof ObjectHandler) || checkList || document != null && !document.isTrackRevisions()) {
                        DoorsRecord sheet = ((EditableObject) removeList.get(0)).getSheetRef();
                        action.addEdit(sheet.getFormats().getRemover().removeRecords(sheet, removeList));
                    }
                } else {
                    checkList = false;
                    isRemove = false;
                }
                EditableObject[] removeEos = (EditableObject[]) removeList.toArray(new EditableObject[0]);
                // A single removed object of content type 16 is taken out of the model without
                // being recorded, and the word state is cleared. deleted then becomes false, so
                // the method returns null and fires no event.
                boolean single = removeList.size() == 1 && removeEos[0].getContentType() == 16;
                if (single) {
                    model.removeObjects(removeEos, 0);
                    ControlUtil.clearWordState(this.mediator.getWord());
                } else {
                    action.addEdit(model.removeObjects(removeEos, 0));
                }
                boolean inlineLayout = removeEos != null && removeEos.length > 0 && removeEos[0].getLayoutType() == 6;
                EditorController editor2 = this.mediator;
                // Link deletion is skipped only when all four hold: the mediator is an
                // ObjectHandler, checkList is false, revisions are tracked, and the first object's
                // layout type is 6.
                if (!(editor2 instanceof ObjectHandler) || checkList || !isRemove || !inlineLayout) {
                    LayoutEdit layoutEdit = new LayoutEdit(editor2, 2);
                    emo.doors.undo.MultiEdit linkEdits = new emo.doors.undo.MultiEdit();
                    EditableObject[] links = this.mediator.deleteLinkAction(removeList, linkEdits);
                    linkEdits.end();
                    layoutEdit.addEdit(linkEdits);
                    action.addEdit(layoutEdit);
                    event.setExtraShapes(links);
                }
                // Any removal other than the single type-16 case marks the edit as deleted, on top
                // of any content clearing above.
                deleted = !single;
            }
            removeList.removeAllElements();
            // The redo targets become whatever is selected after the removal.
            action.setTargets(this.mediator.getSelectedObjects());
        } else {
            event = null;
            deleted = false;
        }
        // Example: removeContent clears the content of one linked object, which the author test
        // then keeps. The remove list is empty, but deleted is still true, so the edit is ended
        // and returned holding only the clearing edit.
        if (deleted) {
            action.end();
            // App type 1 fires the event through WPShapeMediator.fireStateChangeEvent2. Other
            // types fire it through the mediator's model.
            if (this.mediator.getView().getAppType() == 1) {
                ((WPShapeMediator) this.mediator).fireStateChangeEvent2(event, false);
            } else {
                this.mediator.getModel().fireStateChangeEvent(event);
            }
        } else {
            action = null;
        }
        this.mediator.resetCursor();
        return action;
    }

    /**
     * The instance methods read the mediator directly, so none of them may run after this call.
     */
    public void detach() {
        this.mediator = null;
    }

    /** Gives each object the style index; the edit puts the old indexes back on undo. */
    // choice: applying a style sets the object's style index (setStyleIndex); the caller adjusts the rest.
    public Edit applyStyle(EditableObject[] objects, int styleIndex) {
        CompoundEdit edit = new CompoundEdit();
        for (EditableObject object : objects) {
            edit.addEdit(new UndoObjectEdit(object, 0, object.getState(), styleIndex)); // choice: getState reads what setStyleIndex writes
            object.setStyleIndex(styleIndex);
        }
        edit.end();
        return edit;
    }

    /**
     * Stores no values. After a successful base undo or redo it only calls resetBounds on each
     * object. moveToLayer adds one of these first in its compound edit.
     */
    public static class ObjectsEdit extends PasteResult {
        EditableObject[] objects;

        public ObjectsEdit(EditableObject[] objectArr) {
            this.objects = objectArr;
        }

        private void refreshObjects() {
            int len = this.objects.length;
            for (int i = 0; i < len; i++) {
                this.objects[i].resetBounds();
            }
        }

        @Override
        public void clear() {
            this.objects = null;
        }

        @Override
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }
            refreshObjects();
            return true;
        }

        @Override
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }
            refreshObjects();
            return true;
        }
    }

    /**
     * Swaps the character-spacing array of one object. The array read at construction is the one
     * put back by the first undo. Each call exchanges the stored and live arrays, so undo and redo
     * share swapRotation.
     */
    public static class RotationEdit extends PasteResult {
        float[] savedRotation;
        private EditableObject shape;
        float[] rotation;

        public RotationEdit(EditableObject target) {
            this.shape = target;
            this.rotation = target.getCharSpacingArray();
        }

        private void swapRotation() {
            this.savedRotation = this.shape.getCharSpacingArray();
            this.shape.setCharSpacingArray(this.rotation);
            // The anchor state is cleared on every swap, in both directions.
            AnchorTool.setAnchorState(false, null, null, false);
            this.rotation = this.savedRotation;
        }

        @Override
        public void clear() {
            this.shape = null;
            this.rotation = null;
            this.savedRotation = null;
        }

        @Override
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }
            swapRotation();
            return true;
        }

        @Override
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }
            swapRotation();
            return true;
        }
    }

    /**
     * Records the frames of the group-expanded objects and swaps them with the live frames on undo
     * and redo.
     */
    public static class BoundsEdit extends PasteResult {
        EditorController mediator;
        EditableObject[] objects;
        EditableObject[] copies;
        float[] lefts;
        float[] tops;
        float[] widths;
        float[] heights;

        public BoundsEdit(EditorController editorController, EditableObject[] eOs) {
            this.mediator = editorController;
            this.objects = eOs;
            this.copies = ShapeUtils.expandGroups(eOs);
            int len = this.copies.length;
            this.lefts = new float[len];
            this.tops = new float[len];
            this.widths = new float[len];
            this.heights = new float[len];
            for (int i = 0; i < len; i++) {
                this.lefts[i] = this.copies[i].getLeft();
                this.tops[i] = this.copies[i].getTop();
                this.widths[i] = this.copies[i].getWidth();
                this.heights[i] = this.copies[i].getHeight();
                // Clipped objects are stored with positive sizes. A left of 50 with a width of -20
                // becomes a left of 30 with a width of 20, and top and height are handled the same
                // way.
                if (this.copies[i].isClipped()) {
                    if (this.widths[i] < 0.0f) {
                        float[] fArr = this.lefts;
                        fArr[i] = fArr[i] + this.widths[i];
                        float[] fArr2 = this.widths;
                        fArr2[i] = -fArr2[i];
                    }
                    if (this.heights[i] < 0.0f) {
                        float[] fArr3 = this.tops;
                        fArr3[i] = fArr3[i] + this.heights[i];
                        float[] fArr4 = this.heights;
                        fArr4[i] = -fArr4[i];
                    }
                }
            }
        }

        private void swapBounds() {
            int len = this.copies.length;
            for (int i = 0; i < len; i++) {
                // Live frames are read before setFrame, so they become the stored frames that the
                // next call writes back.
                float left = this.copies[i].getLeft();
                float top = this.copies[i].getTop();
                float w = this.copies[i].getWidth();
                float h = this.copies[i].getHeight();
                this.copies[i].setFrame(this.lefts[i], this.tops[i], this.widths[i], this.heights[i]);
                this.lefts[i] = left;
                this.tops[i] = top;
                this.widths[i] = w;
                this.heights[i] = h;
                LayoutHelper.refresh(this.copies[i]);
            }
            EditableObject[] eOs = this.objects;
            // When expandGroups returned a different array, the original objects also get visible
            // flag 3 once their members are moved.
            if (eOs != this.copies) {
                for (EditableObject obj : eOs) {
                    obj.setVisibleFlag3(true);
                }
            }
        }

        @Override
        public void clear() {
            super.clear();
            this.copies = null;
            this.heights = null;
            this.widths = null;
            this.tops = null;
            this.lefts = null;
            this.objects = null;
            this.mediator = null;
        }

        @Override
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }
            swapBounds();
            return true;
        }

        @Override
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }
            swapBounds();
            return true;
        }
    }

    /**
     * Holds frames, position IDs, a scale offset and flip flags per object, and swaps frames and
     * IDs on each call. Redo sets the scale from getBaseline() plus offset, and undo from
     * getBaseline() minus offset. Flips toggle in both directions, except that content type 21 is
     * mirrored through ObjectRotator on undo.
     */
    class PositionEdit extends PasteResult {
        EditableObject[] objects;
        float[] lefts;
        float[] tops;
        float[] widths;
        float[] heights;
        boolean flipHorizontal;
        boolean flipVertical;
        float offset;
        int[] positionIDs;

        PositionEdit() {
        }

        @Override
        public void clear() {
            this.objects = null;
            this.heights = null;
            this.widths = null;
            this.tops = null;
            this.lefts = null;
            this.positionIDs = null;
        }

        @Override
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }
            // The arrays must be at least as long as objects. Each frame is written with dirty
            // flag 2 off, and the flag is turned back on after each setFrame.
            for (int i = 0; i < this.objects.length; i++) {
                this.objects[i].setVisibleFlag3(true);
                this.objects[i].setScale(this.objects[i].getBaseline() + this.offset);
                if (this.flipHorizontal) {
                    this.objects[i].setFlipH(!this.objects[i].isFlipH());
                }
                if (this.flipVertical) {
                    this.objects[i].setFlipV(!this.objects[i].isFlipV());
                }
                // Redo clears the target, whereas undo clears the offset instead.
                this.objects[i].setTarget((Object) null);
                float L = this.objects[i].getLeft();
                float T = this.objects[i].getTop();
                float W = this.objects[i].getWidth();
                float H = this.objects[i].getHeight();
                int positionID = this.objects[i].getPositionID();
                this.objects[i].setDirty2(false);
                this.objects[i].setFrame(this.lefts[i], this.tops[i], this.widths[i], this.heights[i]);
                this.objects[i].setDirty2(true);
                this.lefts[i] = L;
                this.tops[i] = T;
                this.widths[i] = W;
                this.heights[i] = H;
                // Redo sets the position ID after the frame is written, while undo sets it before.
                this.objects[i].setPositionID(this.positionIDs[i]);
                this.positionIDs[i] = positionID;
                LayoutHelper.refresh(this.objects[i]);
            }
            return true;
        }

        @Override
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }
            for (int i = 0; i < this.objects.length; i++) {
                this.objects[i].setVisibleFlag3(true);
                this.objects[i].setScale(this.objects[i].getBaseline() - this.offset);
                if (this.objects[i].getContentType() == 21) {
                    ObjectRotator.mirrorAcrossCenter(this.objects[i], this.flipHorizontal, this.flipVertical);
                } else {
                    if (this.flipHorizontal) {
                        this.objects[i].setFlipH(!this.objects[i].isFlipH());
                    }
                    if (this.flipVertical) {
                        this.objects[i].setFlipV(!this.objects[i].isFlipV());
                    }
                }
                this.objects[i].setOffset((com.android.a.a.d.n) null);
                float L = this.objects[i].getLeft();
                float T = this.objects[i].getTop();
                float W = this.objects[i].getWidth();
                float H = this.objects[i].getHeight();
                int positionID = this.objects[i].getPositionID();
                this.objects[i].setPositionID(this.positionIDs[i]);
                this.objects[i].setDirty2(false);
                this.objects[i].setFrame(this.lefts[i], this.tops[i], this.widths[i], this.heights[i]);
                this.objects[i].setDirty2(true);
                this.lefts[i] = L;
                this.tops[i] = T;
                this.widths[i] = W;
                this.heights[i] = H;
                this.positionIDs[i] = positionID;
                LayoutHelper.refresh(this.objects[i]);
            }
            return true;
        }
    }

    /**
     * Restores the layout mode read from ChartAttributes, together with the frame recorded at
     * construction, but only when the mode has changed since it was last recorded.
     */
    public static class TextLayoutEdit extends PasteResult {
        boolean current;
        private EditorController mediator;
        private EditableObject object;
        boolean previous;
        float x;
        float y;
        float width;

        public TextLayoutEdit(EditorController arg, EditableObject target) {
            this.mediator = arg;
            this.object = target;
            this.previous = ChartAttributes.isMode(target.getPage(), target.getTypeCodeF(), target.getCheckedState());
            this.x = target.getLeft();
            this.y = target.getTop();
            this.width = target.getWidth();
            this.height = target.getHeight();
        }

        float height;

        private void swapLayout() {
            // When the mode equals previous, nothing happens. Otherwise previous is written back
            // through setMode into the group index, and the construction frame is reapplied, the
            // same frame on every call. Connectors are then relinked and the text laid out again.
            // previous then takes the mode just read, so the next call reverses this one.
            this.current = ChartAttributes.isMode(this.object.getPage(), this.object.getTypeCodeF(), this.object.getCheckedState());
            boolean bChange = this.previous != this.current;
            if (bChange) {
                EditableObject editableObject = this.object;
                editableObject.setGroupIndex(ChartAttributes.setMode(editableObject.getPage(), this.object.getTypeCodeF(), this.object.getCheckedState(), this.previous));
                this.object.setDirty2(false);
                this.object.setFrame(this.x, this.y, this.width, this.height);
                this.object.setDirty2(true);
                this.object.applyOrder(0);
                this.object.detachFrom(this.mediator);
                Enumeration enm = this.object.elements();
                if (enm != null) {
                    while (enm.hasMoreElements()) {
                        EditableObject p = (EditableObject) enm.nextElement();
                        ((ConnectorShape) p.getShapeData()).relinkShape(p, this.object);
                    }
                }
                SolidObjectEditor textObj = this.object.getContentObject();
                if (textObj != null && (textObj instanceof TextObject)) {
                    ((TextObject) textObj).dolayout();
                }
                this.previous = this.current;
            }
        }

        @Override
        public void clear() {
            this.mediator = null;
            this.object = null;
        }

        @Override
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }
            swapLayout();
            return true;
        }

        @Override
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }
            swapLayout();
            return true;
        }
    }

    /**
     * Stops an open chart edit when the view is editing one of the recorded objects of content
     * type 3. Undo and redo do the same thing.
     */
    public static class EditStopEdit extends PasteResult {
        EditorController mediator;
        EditableObject[] objects;

        public EditStopEdit(EditorController editorController, EditableObject[] oldObjects) {
            this.mediator = editorController;
            this.objects = oldObjects;
        }

        @Override
        public void clear() {
            this.mediator = null;
            this.objects = null;
        }

        @Override
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }
            EditableObject activeOld = this.mediator.getView().getEditObject();
            if (activeOld != null && activeOld.getContentType() == 3 && this.objects != null) {
                // The list is scanned from the end, and the scan stops at the first match.
                int len = this.objects.length - 1;
                while (true) {
                    if (len < 0) {
                        break;
                    } else if (activeOld == this.objects[len]) {
                        this.mediator.getView().stopEdit(activeOld);
                        this.mediator.resetCursor();
                        break;
                    } else {
                        len--;
                    }
                }
            }
            return true;
        }

        @Override
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }
            EditableObject activeOld = this.mediator.getView().getEditObject();
            if (activeOld != null && activeOld.getContentType() == 3 && this.objects != null) {
                int len = this.objects.length - 1;
                while (true) {
                    if (len < 0) {
                        break;
                    } else if (activeOld == this.objects[len]) {
                        this.mediator.getView().stopEdit(activeOld);
                        this.mediator.resetCursor();
                        break;
                    } else {
                        len--;
                    }
                }
            }
            return true;
        }
    }

    /**
     * Swaps one row of fill values in the attribute table, and the index the target stores for
     * that row. Mode 0 uses the row at getLevelValue and stores the index through setLayer. Mode 1
     * uses the row at getAuxType and stores it through setLayerIndex2.
     */
    public static class FillColorEdit extends PasteResult {
        short[] newValues;
        private ViewController view;
        private AttributeTable document;
        private EditableObject target;
        int mode;
        short[] oldValues;

        public FillColorEdit(AttributeTable doc, EditableObject target2, int mode2) {
            // Without a view, the editor background is not repainted on swap.
            this((ViewController) null, doc, target2, mode2);
        }

        public FillColorEdit(ViewController view2, AttributeTable doc, EditableObject target2, int mode2) {
            this.view = view2;
            this.document = doc;
            this.target = target2;
            this.mode = mode2;
            if (mode2 == 0) {
                this.oldValues = doc.getShorts(target2.getTypeCodeB(), target2.getLevelValue());
            } else if (mode2 == 1) {
                this.oldValues = doc.getShorts(target2.getTypeCodeB(), target2.getAuxType()); // the line fill row setLayerIndex2 stores, as WPShapeMediator.7:796
            }
        }

        /**
         * The live row is read into newValues, the stored row is written and its index handed to
         * the target, and the row just read becomes the stored one. Each call therefore reverses
         * the previous one.
         */
        private void swapFill() {
            boolean bFormShape = FillAttrKit.isFillTransparent(this.document, this.target.getTypeCodeB(), this.target.getLevelValue());
            int i = this.mode;
            if (i == 0) {
                this.newValues = this.document.getShorts(this.target.getTypeCodeB(), this.target.getLevelValue());
                this.target.setLayer(this.document.setShortsAt(this.oldValues, this.target.getTypeCodeB()));
            } else if (i == 1) {
                this.newValues = this.document.getShorts(this.target.getTypeCodeB(), this.target.getAuxType());
                this.target.setLayerIndex2(this.document.setShortsAt(this.oldValues, this.target.getTypeCodeB()));
            }
            this.oldValues = this.newValues;
            // A styled curve is reordered only when the transparency of the level row differs
            // between before and after the write.
            if (FillAttrKit.isFillTransparent(this.document, this.target.getTypeCodeB(), this.target.getLevelValue()) != bFormShape && CurveUtil.isCurve(this.target) && this.target.getShapeData().isStyled()) {
                this.target.applyOrder(1);
            }
            if (this.view != null) {
                this.view.changeEditorBackground();
            }
        }

        @Override
        public void clear() {
            this.view = null;
            this.document = null;
            this.target = null;
            this.oldValues = null;
            this.newValues = null;
        }

        @Override
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }
            swapFill();
            return true;
        }

        @Override
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }
            swapFill();
            return true;
        }
    }

    /**
     * Swaps one bullet value per object: mode -202 the type, -201 the level and -200 the size,
     * each read and written through BulletAttrs. Type and level are cast to int when written,
     * while size keeps its float value.
     */
    public static class ObjectScaleEdit extends PasteResult {
        float[] newValues;
        private AttributeTable document;
        private EditableObject[] objects;
        int mode;
        private int count;
        float[] savedValues;

        public ObjectScaleEdit(AttributeTable appTable, EditableObject[] eOs, int mode2) {
            this.document = appTable;
            this.objects = eOs;
            this.mode = mode2;
            this.count = eOs.length;
            this.savedValues = new float[this.count];
            for (int i = 0; i < this.count; i++) {
                if (mode2 == -202) {
                    this.savedValues[i] = BulletAttrs.getBulletType(appTable, eOs[i].getTypeCodeC(), eOs[i].getDepthValue());
                } else if (mode2 == -201) {
                    this.savedValues[i] = BulletAttrs.getBulletLevel(appTable, eOs[i].getTypeCodeC(), eOs[i].getDepthValue());
                } else if (mode2 == -200) {
                    this.savedValues[i] = BulletAttrs.getBulletSize(appTable, eOs[i].getTypeCodeC(), eOs[i].getDepthValue());
                }
            }
        }

        /**
         * Current values are read first and the saved ones written, then the values read are kept
         * for the next call, so undo and redo share this method.
         */
        private void applyScale() {
            this.newValues = new float[this.count];
            for (int i = 0; i < this.count; i++) {
                int i2 = this.mode;
                if (i2 == -202) {
                    this.newValues[i] = BulletAttrs.getBulletType(this.document, this.objects[i].getTypeCodeC(), this.objects[i].getDepthValue());
                    this.objects[i].setGroupIndex3(BulletAttrs.setBulletType(this.document, this.objects[i].getTypeCodeC(), this.objects[i].getDepthValue(), (int) this.savedValues[i]));
                } else if (i2 == -201) {
                    this.newValues[i] = BulletAttrs.getBulletLevel(this.document, this.objects[i].getTypeCodeC(), this.objects[i].getDepthValue());
                    this.objects[i].setGroupIndex3(BulletAttrs.setBulletLevel(this.document, this.objects[i].getTypeCodeC(), this.objects[i].getDepthValue(), (int) this.savedValues[i]));
                } else if (i2 == -200) {
                    this.newValues[i] = BulletAttrs.getBulletSize(this.document, this.objects[i].getTypeCodeC(), this.objects[i].getDepthValue());
                    this.objects[i].setGroupIndex3(BulletAttrs.setBulletSize(this.document, this.objects[i].getTypeCodeC(), this.objects[i].getDepthValue(), this.savedValues[i]));
                    // A size change also reorders the object and, for an animation with a value
                    // list, sets its animation scale to the size being written.
                    this.objects[i].applyOrder(1);
                    emo.drawing.model.ShapeModel shape = this.objects[i].getShapeData();
                    if (shape != null && (shape instanceof AnimationObject)) {
                        AnimationObject animObj = (AnimationObject) shape;
                        if (animObj.hasValueList()) {
                            animObj.setAnimationScale(this.savedValues[i]);
                            animObj.setUpdated(true);
                        }
                    }
                }
                // Curves mark their layout cache dirty after every mode.
                if (CurveUtil.isCurve(this.objects[i])) {
                    ((ShapeObject) this.objects[i]).getLayoutCache().setDirty(true);
                }
                this.savedValues[i] = this.newValues[i];
            }
        }

        @Override
        public void clear() {
            this.document = null;
            this.objects = null;
            this.savedValues = null;
            this.newValues = null;
        }

        @Override
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }
            applyScale();
            return true;
        }

        @Override
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }
            applyScale();
            return true;
        }
    }

    /**
     * Keeps the chart's content object so it can be bound again on redo. Redo binds it back and
     * starts editing the element. Undo stops editing, marks the content removed, disposes its
     * view, and inserts record 48 with the element's title into the element's sheet.
     */
    public static class ChartInsertEdit extends PasteResult {
        EditableObject element;
        EditorController mediator;
        TextEditor chart;

        public ChartInsertEdit(EditableObject obj, EditorController controller) {
            this.element = obj;
            this.mediator = controller;
            this.chart = (TextEditor) obj.getContentObject();
        }

        @Override
        public void clear() {
            this.element = null;
            this.mediator = null;
        }

        @Override
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }
            this.element.bindContent(this.chart);
            this.mediator.getView().beginEdit(this.element);
            this.mediator.resetCursor();
            return true;
        }

        @Override
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }
            this.mediator.getView().stopEdit();
            if (this.chart != null) {
                this.chart.setRemoveFlag(true);
                this.chart.disposeView();
            }
            this.element.getSheetRef().insertRecord(48, this.element.getTitle(), null);
            return true;
        }
    }

    /**
     * Swaps one angle per object. setAngle runs only where getFloatAttr differs from the stored
     * value. The array from LayoutHelper.captureBounds, taken before the writes, is what the next
     * call applies.
     */
    public static class FloatValuesEdit extends PasteResult {
        float[] values;
        EditableObject[] objects;

        public FloatValuesEdit(EditableObject[] objectArr, float[] markers) {
            this.values = markers;
            this.objects = objectArr;
        }

        private void swapValues() {
            float[] f = LayoutHelper.captureBounds(this.objects);
            int len = this.objects.length;
            for (int i = 0; i < len; i++) {
                float angle = this.objects[i].getFloatAttr();
                if (angle != this.values[i]) {
                    this.objects[i].setAngle(this.values[i]);
                }
            }
            this.values = f;
        }

        @Override
        public void clear() {
            this.objects = null;
            this.values = null;
        }

        @Override
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }
            swapValues();
            return true;
        }

        @Override
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }
            swapValues();
            return true;
        }
    }

    /**
     * Swaps the object's animation data with a clone taken at construction, right after the live
     * data is marked updated.
     */
    public static class ChartDataEdit extends PasteResult {
        EditorController mediator;
        EditableObject object;
        AnimationObject savedData;
        float offset;

        public ChartDataEdit(EditorController arg, EditableObject target, float angle) {
            this.mediator = arg;
            this.object = target;
            ((AnimationObject) target.getShapeData()).setUpdated(true);
            this.savedData = (AnimationObject) target.getShapeData().clone();
            this.offset = angle;
        }

        /**
         * Undo passes true and sets the angle to offset, redo sets it to 0, and an offset of 0
         * leaves the angle alone. Example: an offset of 30 gives an angle of 30 after undo and 0
         * after redo.
         */
        private void swapData(boolean is) {
            AnimationObject data = (AnimationObject) this.object.getShapeData();
            this.object.setAnimation(this.savedData);
            this.savedData.setNeedsRefresh(true);
            this.object.applyOrder(0);
            if (this.offset != 0.0f) {
                this.object.setAngle(!is ? 0.0f : this.offset);
            }
            this.savedData = data;
            // The object is selected when the data just taken off it is not animated.
            if (!data.isAnimated()) {
                this.mediator.select(this.object, true);
            }
            this.object.setDirty(true);
            // State sync, the selection event and a flag refresh follow every swap, so the view
            // reflects the data now installed.
            this.mediator.synchronizeState(this.object);
            this.mediator.getModel().fireStateChangeEvent(ShapeSelectionEvent.obtain(this.mediator.getView(), this.object, true));
            this.savedData.setUpdated(true);
            ShapeFlags.refreshFlags(new EditableObject[]{this.object});
        }

        @Override
        public void clear() {
            this.savedData = null;
            this.object = null;
            this.mediator = null;
        }

        @Override
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }
            swapData(false);
            return true;
        }

        @Override
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }
            swapData(true);
            return true;
        }
    }

    /**
     * Restores the old selection on undo and the current one on redo, with a text record in app
     * type 1.
     */
    public static class SelectionEdit extends PasteResult {
        private TextEditRecord log;
        private EditableObject[] objects;
        private EditableObject[] selection;
        private boolean editing;
        private CellChange view;
        private EditableObject editObject;

        public SelectionEdit(CellChange arg, EditableObject[] oldSelections, EditableObject[] currentSelections) {
            this(arg, oldSelections, currentSelections, false);
        }

        public SelectionEdit(CellChange arg, EditableObject[] oldSelections, EditableObject[] currentSelections, boolean editing2) {
            this.objects = oldSelections;
            this.selection = currentSelections;
            // When the two arrays are the same or either is null, both pass through
            // ShapeUtils.filterSelectable.
            if (oldSelections == currentSelections || oldSelections == null || currentSelections == null) {
                this.objects = ShapeUtils.filterSelectable(oldSelections);
                this.selection = ShapeUtils.filterSelectable(this.selection);
            }
            this.editing = editing2;
            this.view = arg;
            beginLog();
            // editObject is kept only when another mediator is editing, and the restorers restart
            // editing on it.
            EditorController active = MainApp.getInstance().getActiveMediator();
            if (active != arg && active.getView().isEditing()) {
                this.editObject = active.getView().getEditObject();
            }
        }

        private void beginLog() {
            // The record holds one empty edit and is ended at once. With selection disabled, it is
            // only replayed by the restorers.
            if (this.view.getView().getAppType() == 1) {
                this.log = TextEditRecord.obtain(this.view.getWord());
                this.log.addEdit(new PasteResult() {
                });
                this.log.end();
                this.log.setSelectionEnabled(false);
            }
        }

        private int noIndex() {
            return -1;
        }

        @Override
        public void clear() {
            this.objects = null;
            this.selection = null;
        }

        @Override
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }
            // Redo casts to EditorController to reach the redo-side restorer. Undo keeps the
            // CellChange type and lands in the overload that undoes the record.
            ObjectEditor.reselectObjects((EditorController) this.view, this.selection, this.editObject, this.editing, noIndex(), this.log);
            return true;
        }

        @Override
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }
            ObjectEditor.reselectObjects(this.view, this.objects, this.editObject, this.editing, noIndex(), this.log);
            return true;
        }
    }

    /**
     * Wraps a whole group, ungroup, delete or resize operation. After the nested edits run, it
     * restores the new objects on redo and the old ones on undo, and lays out the container again
     * when one was given.
     */
    public static class ObjectGroupEdit extends CompoundEdit {
        private TextEditRecord log;
        private boolean skipSnapshot;
        private EditorController mediator;
        private EditableObject[] oldObjects;
        private EditableObject[] newObjects;
        ObjectContainer container;
        private boolean editing;
        private EditableObject editObject;
        private int index;

        public ObjectGroupEdit(EditorController mediator, EditableObject[] oldObjects, EditableObject[] newObjects) {
            this(mediator, oldObjects, newObjects, false);
        }

        /**
         * This constructor sets only four fields: there is no filtering, no text record and no
         * edit object, and index stays 0 rather than -1.
         */
        public ObjectGroupEdit(EditorController mediator, EditableObject[] oldObjects, EditableObject[] newObjects, ObjectContainer container) {
            this.mediator = mediator;
            this.oldObjects = oldObjects;
            this.newObjects = newObjects;
            this.container = container;
        }

        public ObjectGroupEdit(EditorController mediator, EditableObject[] oldObjects, EditableObject[] newObjects, boolean editing) {
            this(mediator, oldObjects, newObjects, editing, -1);
        }

        public ObjectGroupEdit(EditorController mediator, EditableObject[] oldObjects, EditableObject[] newObjects, boolean editing, int index) {
            this.oldObjects = oldObjects;
            this.newObjects = newObjects;
            if (oldObjects == newObjects || oldObjects == null || newObjects == null) {
                this.oldObjects = ShapeUtils.filterSelectable(oldObjects);
                this.newObjects = ShapeUtils.filterSelectable(this.newObjects);
            }
            this.editing = editing;
            this.mediator = mediator;
            // The text record is obtained here, and the callers in this class build the edit
            // before they change any object.
            beginLog();
            EditorController active = MainApp.getInstance().getActiveMediator();
            if (active != mediator && active.getView().isEditing()) {
                this.editObject = active.getView().getEditObject();
            }
            // index is used only on undo, where it is passed to reselectObjectsWithIndex.
            this.index = index;
        }

        private void beginLog() {
            if (this.mediator.getView().getAppType() == 1) {
                STWord word = null;
                EditableObject[] olds = this.oldObjects;
                if (olds != null) {
                    int length = olds.length;
                    for (int i = 0; i < length; i++) {
                        // In app type 2 the log uses the text of the table cell that holds the
                        // first anchored object, if one is found. Otherwise it uses the mediator's
                        // text.
                        // choice: isObjectSelectable tells an object anchored in a table cell (content type 5) of the word
                        if (this.oldObjects[i].getAnchorIndex() != -1 && TableHelper.isObjectSelectable(this.oldObjects[i], ((CellChange) this.mediator).getWord())) {
                            EditableObject owner = TableHelper.findObjectAtWithFlag(((ObjectHandler) this.mediator).getDocument(),
                                    TableHelper.getPositionOfObject(((ObjectHandler) this.mediator).getDocument(), this.oldObjects[i]), true);
                            if (owner != null) {
                                SolidObjectEditor content = owner.getContentObject();
                                if (content instanceof TextEditor) {
                                    word = ((TextEditor) content).getEWordAdjustOffset(true);
                                    break;
                                }
                            }
                        }
                    }
                }
                // Without a cell's text, the record uses the mediator's word.
                this.log = TextEditRecord.obtain(word == null ? ((CellChange) this.mediator).getWord() : word);
                this.log.addEdit(new PasteResult() {
                });
                this.log.end();
                this.log.setSelectionEnabled(false);
            }
        }

        private int noIndex() {
            return -1;
        }

        public void setSkipSnapshot(boolean skip) {
            this.skipSnapshot = skip;
        }

        public void setTargets(EditableObject[] targets) {
            this.newObjects = targets;
        }

        @Override
        public void clear() {
            this.oldObjects = null;
            this.newObjects = null;
        }

        @Override
        public void end() {
            // While the edit is still open (canUndo is false), its text log takes the after-state.
            if (!canUndo()) {
                TextEditRecord record = this.log;
                if (record != null) {
                    record.saveState((STWord) this.mediator.getView().getComponent());
                }
            }
            super.end();
        }

        @Override
        public boolean redo() {
            // The select-state repaint runs before super.redo() and is skipped when
            // setSkipSnapshot(true) was called, the array is null or there is no view. Each saved
            // state byte is put back afterwards.
            if (!this.skipSnapshot && this.newObjects != null && this.mediator.getView() != null) {
                // temporarily mark the objects selected while repainting them
                int length = this.newObjects.length;
                byte[] states = new byte[length];
                for (int i = 0; i < length; i++) {
                    states[i] = (byte) this.newObjects[i].getSelectState();
                    this.newObjects[i].setSelectState((byte) 1);
                }
                ShapeSelectionEvent.updatePendingBounds(this.newObjects, this.mediator.getView());
                for (int i = 0; i < length; i++) {
                    this.newObjects[i].setSelectState(states[i]);
                }
            }
            if (!super.redo()) {
                return false;
            }
            // Selection is restored after the nested edits, then the container is laid out and the
            // editor bounds are reset.
            ObjectEditor.reselectObjects(this.mediator, this.newObjects, this.editObject, this.editing, noIndex(), this.log);
            ObjectContainer owner = this.container;
            if (owner != null) {
                OrgChartEditor.relayout(owner);
            }
            this.mediator.getView().resetEditorBounds();
            return true;
        }

        @Override
        public boolean undo() {
            if (!this.skipSnapshot && this.oldObjects != null && this.mediator.getView() != null) {
                // temporarily mark the objects selected while repainting them
                int length = this.oldObjects.length;
                byte[] states = new byte[length];
                for (int i = 0; i < length; i++) {
                    states[i] = (byte) this.oldObjects[i].getSelectState();
                    this.oldObjects[i].setSelectState((byte) 1);
                }
                ShapeSelectionEvent.updatePendingBounds(this.oldObjects, this.mediator.getView());
                for (int i = 0; i < length; i++) {
                    this.oldObjects[i].setSelectState(states[i]);
                }
            }
            if (!super.undo()) {
                return false;
            }
            // Undo uses the index-aware restorer, so an index of 100 from deleteObjects takes
            // effect here.
            ObjectEditor.reselectObjectsWithIndex(this.mediator, this.oldObjects, this.editObject, this.editing, noIndex(), this.log, this.index);
            ObjectContainer owner = this.container;
            if (owner != null) {
                OrgChartEditor.relayout(owner);
            }
            this.mediator.getView().resetEditorBounds();
            return true;
        }
    }

    /**
     * Rejoins or splits groups for ungroupObjects, running after its nested edits and over the
     * groups from last to first. On redo each group recomputes its flags, and an arrow group's
     * members are detached. On undo an arrow group resets its adjust values, is told its children
     * and is detached. Any other group with more than one child re-adds children 1 onward.
     */
    class LinkGroupsEdit extends CompoundEdit {
        private GroupShape[] groups;
        private EditableObject[][] children;

        public LinkGroupsEdit(GroupShape[] G, EditableObject[][] C) {
            this.groups = G;
            this.children = C;
        }

        private void swapGroups(boolean isGroup) {
            if (isGroup) {
                for (int i = this.groups.length - 1; i >= 0; i--) {
                    this.groups[i].computeFlags();
                    if (this.groups[i].isArrowShape()) {
                        for (int j = this.children[i].length - 1; j >= 0; j--) {
                            this.children[i][j].detachFrom(ObjectEditor.this.mediator);
                        }
                    }
                }
                return;
            }
            for (int i2 = this.groups.length - 1; i2 >= 0; i2--) {
                boolean bArrowShape = this.groups[i2].isArrowShape();
                if (this.children[i2] != null) {
                    int k = this.children[i2].length;
                    if (bArrowShape) {
                        this.groups[i2].setAdjustValues((int[]) null, true);
                        this.groups[i2].onChildrenChanged(this.children[i2]);
                        this.groups[i2].detachFrom(ObjectEditor.this.mediator);
                    } else if (k - 1 > 0) {
                        for (int j2 = 1; j2 < this.children[i2].length; j2++) {
                            this.groups[i2].addChild(this.children[i2][j2], false);
                        }
                    }
                }
            }
        }

        @Override
        public void clear() {
            if (this.groups != null) {
                for (int i = this.groups.length - 1; i >= 0; i--) {
                    this.groups[i] = null;
                    if (this.children[i] != null && this.children[i].length > 0) {
                        for (int j = this.children[i].length - 1; j >= 0; j--) {
                            this.children[i][j] = null;
                        }
                    }
                    this.children[i] = null;
                }
                this.groups = null;
                this.children = null;
            }
        }

        @Override
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }
            swapGroups(true);
            return true;
        }

        @Override
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }
            swapGroups(false);
            return true;
        }
    }

    /**
     * Used by groupObjects. Redo calls swapGroups(false) and undo calls swapGroups(true), the
     * reverse of LinkGroupsEdit. The saved alignments swap in both directions.
     */
    public class GroupEdit extends PasteResult {
        private GroupShape[] groups;
        private EditableObject[][] children;
        private int[][] idAndLevel;

        public GroupEdit(GroupShape group, EditableObject[] children2) {
            this(new GroupShape[]{group}, new EditableObject[][]{children2});
        }

        public GroupEdit(GroupShape[] group, EditableObject[][] children2) {
            this.groups = group;
            this.children = children2;
            // Alignments are saved only when the first child of the first group has count 3 or 0,
            // the same test groupObjects uses before resetting them.
            if (children2 != null && (children2[0][0].getCount() == 3 || children2[0][0].getCount() == 0)) {
                int len = children2.length;
                this.idAndLevel = new int[len][];
                for (int i = 0; i < len; i++) {
                    int len2 = children2[i].length;
                    this.idAndLevel[i] = new int[len2];
                    for (int j = 0; j < len2; j++) {
                        this.idAndLevel[i][j] = children2[i][j].getAlignment();
                    }
                }
            }
        }

        private void swapGroups(boolean isGroup) {
            if (isGroup) {
                for (int i = this.groups.length - 1; i >= 0; i--) {
                    this.groups[i].computeFlags();
                }
            } else {
                for (int i2 = this.groups.length - 1; i2 >= 0; i2--) {
                    boolean bArrowShape = this.groups[i2].isArrowShape();
                    int k = this.children[i2].length;
                    if (bArrowShape) {
                        this.groups[i2].setAdjustValues((int[]) null, true);
                        this.groups[i2].onChildrenChanged(this.children[i2]);
                    } else if (k - 1 > 0) {
                        for (int j = 1; j < this.children[i2].length; j++) {
                            this.groups[i2].addChild(this.children[i2][j], false);
                        }
                    }
                }
            }
            // Each call writes the saved alignment with setSegType and keeps the one it read, so
            // successive calls alternate between the two.
            if (this.idAndLevel != null) {
                int len = this.idAndLevel.length;
                for (int i3 = 0; i3 < len; i3++) {
                    int len2 = this.idAndLevel[i3].length;
                    for (int j2 = 0; j2 < len2; j2++) {
                        int tempID = this.children[i3][j2].getAlignment();
                        this.children[i3][j2].setSegType(this.idAndLevel[i3][j2]);
                        this.idAndLevel[i3][j2] = tempID;
                    }
                }
            }
        }

        @Override
        public void clear() {
            if (this.groups != null) {
                for (int i = this.groups.length - 1; i >= 0; i--) {
                    this.groups[i] = null;
                    int j = this.children[i].length - 1;
                    while (j >= 0) {
                        this.children[i][j] = null;
                        j += -1;
                    }
                    this.children[i] = null;
                }
                this.groups = null;
                this.children = null;
            }
            this.idAndLevel = null;
        }

        @Override
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }
            swapGroups(false);
            return true;
        }

        @Override
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }
            swapGroups(true);
            return true;
        }
    }

    /**
     * Records and restores the geometry and links of connectors, casting every object's shape data
     * to ElbowConnector. Per object it keeps the start point in lefts and tops and the end point
     * in widths and heights, read from getRight and getBottom. It also keeps the connection id,
     * the handle points, the start and end shapes with their indexes, and the extra handles of
     * embed types. The first object decides whether text anchors and link indexes are kept too.
     */
    public static class ObjectSnapshotEdit extends PasteResult {
        private EditableObject[] objects;
        private float[] lefts;
        private float[] tops;
        private float[] widths;
        private float[] heights;
        private int[] ids;
        private com.android.a.a.d.n[][] matrices;
        private com.android.a.a.d.n[][] extraMatrices;
        EditableObject[] newCharts;
        EditableObject[] chartTargets;
        int[] indexes;
        int[] kinds;
        boolean hasExtra;
        int[] extraA;
        int[] extraB;

        public ObjectSnapshotEdit(EditableObject[] newObjects) {
            this.objects = newObjects;
            int len = newObjects.length;
            this.lefts = new float[len];
            this.tops = new float[len];
            this.widths = new float[len];
            this.heights = new float[len];
            this.ids = new int[len];
            // Each handle row has 4 slots, the count followed by at most three points. Each extra
            // row has 3 slots.
            this.matrices = (com.android.a.a.d.n[][]) Array.newInstance(com.android.a.a.d.n.class, new int[]{len, 4});
            this.extraMatrices = (com.android.a.a.d.n[][]) Array.newInstance(com.android.a.a.d.n.class, new int[]{len, 3});
            this.newCharts = new EditableObject[len];
            this.chartTargets = new EditableObject[len];
            this.indexes = new int[len];
            this.kinds = new int[len];
            this.hasExtra = newObjects[0].getTextDirection() != 0;
            if (this.hasExtra) {
                this.extraA = new int[len];
                this.extraB = new int[len];
            }
            for (int i = 0; i < len; i++) {
                ElbowConnector e = (ElbowConnector) newObjects[i].getShapeData();
                this.lefts[i] = e.getLeft();
                this.tops[i] = e.getTop();
                this.widths[i] = e.getRight();
                this.heights[i] = e.getBottom();
                this.ids[i] = e.getConnectionId();
                com.android.a.a.d.n[] p = e.getHandlePoints();
                int plen = p == null ? 0 : p.length;
                // slot 0 holds the point count, the points follow
                this.matrices[i][0] = new com.android.a.a.ac(plen, plen);
                for (int k = 0; k < plen; k++) {
                    this.matrices[i][k + 1] = (com.android.a.a.d.n) p[k].clone();
                }
                this.newCharts[i] = e.getRenderer();
                this.indexes[i] = e.getIndex();
                this.chartTargets[i] = e.getEditorRenderer();
                this.kinds[i] = e.getOrder();
                if (ShapeHelper.isEmbedType(newObjects[i].getState())) {
                    com.android.a.a.d.n[] d = e.getHandles();
                    int dlen = d == null ? 0 : d.length;
                    this.extraMatrices[i][0] = new com.android.a.a.ac(dlen, dlen);
                    for (int k2 = 0; k2 < dlen; k2++) {
                        this.extraMatrices[i][k2 + 1] = (com.android.a.a.d.n) d[k2].clone();
                    }
                }
                if (this.hasExtra) {
                    this.extraA[i] = newObjects[i].getTextAnchor();
                    this.extraB[i] = newObjects[i].getLinkIndex2();
                }
            }
        }

        /**
         * Saves the live values in the same layout, writes the stored ones, and then takes the
         * saved arrays as the stored state, so undo and redo alternate between the two.
         */
        private void applySnapshot() {
            int len = this.objects.length;
            float[] savedLefts = new float[len];
            float[] savedTops = new float[len];
            float[] savedWidths = new float[len];
            float[] savedHeights = new float[len];
            int[] savedIDs = new int[len];
            com.android.a.a.d.n[][] savedMatrices = (com.android.a.a.d.n[][]) Array.newInstance(com.android.a.a.d.n.class, new int[]{len, 4});
            com.android.a.a.d.n[][] savedExtra = (com.android.a.a.d.n[][]) Array.newInstance(com.android.a.a.d.n.class, new int[]{len, 3});
            EditableObject[] savedNewCharts = new EditableObject[len];
            EditableObject[] savedChartTargets = new EditableObject[len];
            int[] savedIndexes = new int[len];
            int[] savedKinds = new int[len];
            int[] savedExtraA = this.hasExtra ? new int[len] : null;
            int[] savedExtraB = this.hasExtra ? new int[len] : null;
            for (int i = 0; i < len; i++) {
                ElbowConnector e = (ElbowConnector) this.objects[i].getShapeData();
                // The center is read before the write, so children move relative to where the
                // connector stood.
                com.android.a.a.d.n c = e.getCenter();
                float centerX = (float) c.getX();
                float centerY = (float) c.getY();
                savedLefts[i] = e.getLeft();
                savedTops[i] = e.getTop();
                savedWidths[i] = e.getRight();
                savedHeights[i] = e.getBottom();
                savedIDs[i] = e.getConnectionId();
                com.android.a.a.d.n[] p = e.getHandlePoints();
                int plen = p == null ? 0 : p.length;
                savedMatrices[i][0] = new com.android.a.a.ac(plen, plen);
                for (int k = 0; k < plen; k++) {
                    savedMatrices[i][k + 1] = (com.android.a.a.d.n) p[k].clone();
                }
                savedNewCharts[i] = e.getRenderer();
                savedIndexes[i] = e.getIndex();
                savedChartTargets[i] = e.getEditorRenderer();
                savedKinds[i] = e.getOrder();
                if (ShapeHelper.isEmbedType(this.objects[i].getState())) {
                    com.android.a.a.d.n[] d = e.getHandles();
                    int dlen = d == null ? 0 : d.length;
                    savedExtra[i][0] = new com.android.a.a.ac(dlen, dlen);
                    for (int k2 = 0; k2 < dlen; k2++) {
                        savedExtra[i][k2 + 1] = (com.android.a.a.d.n) d[k2].clone();
                    }
                }
                e.setStart(this.lefts[i], this.tops[i], false);
                e.setEnd(this.widths[i], this.heights[i], false);
                e.setConnectionId(this.ids[i]);
                com.android.a.a.d.n[] points = this.matrices[i];
                int count = (int) points[0].getX();
                e.setHandleCount(count);
                for (int k = 0; k < count; k++) {
                    // A null slot leaves the connector's current point at that index unchanged.
                    if (points[k + 1] != null) {
                        e.setHandlePoint(points[k + 1], k);
                    }
                }
                e.setStartShapeAndUpdate(this.objects[i], this.newCharts[i], false);
                e.setEndShapeAndUpdate(this.objects[i], this.chartTargets[i], false);
                e.setStartPointIndex(this.indexes[i]); // choice: indexes holds getIndex, the start site (fromIndex); ConnectorShape.setIndex writes the end site (toIndex) that setOrder below restores from getOrder
                e.setOrder(this.kinds[i]);
                if (ShapeHelper.isEmbedType(this.objects[i].getState())) {
                    int extraCount = (int) this.extraMatrices[i][0].getX();
                    AdjustableShape curve = (AdjustableShape) this.objects[i].getShapeData();
                    for (int k2 = 0; k2 < extraCount; k2++) {
                        if (this.extraMatrices[i][k2 + 1] != null) {
                            curve.setHandleAndNotify(this.extraMatrices[i][k2 + 1], k2);
                        }
                    }
                }
                if (this.hasExtra) {
                    savedExtraA[i] = this.objects[i].getTextAnchor();
                    savedExtraB[i] = this.objects[i].getLinkIndex2();
                    this.objects[i].setTextAnchor(this.extraA[i]);
                    this.objects[i].setLinkIndex2(this.extraB[i]);
                }
                // The path is rebuilt and the object refreshed before the flips and child moves
                // that depend on the restored points.
                e.setAdjusted(true);
                e.updatePath();
                this.objects[i].refresh();
                // Flips follow the restored points. Example: a start x of 100 and an end x of 40
                // set flipH.
                this.objects[i].setFlipH(this.lefts[i] > this.widths[i]);
                this.objects[i].setFlipV(this.tops[i] > this.heights[i]);
                this.objects[i].moveChildren(e, centerX, centerY);
                LayoutHelper.refresh(this.objects[i]);
            }
            this.lefts = savedLefts;
            this.tops = savedTops;
            this.widths = savedWidths;
            this.heights = savedHeights;
            this.ids = savedIDs;
            this.matrices = savedMatrices;
            this.newCharts = savedNewCharts;
            this.indexes = savedIndexes;
            this.chartTargets = savedChartTargets;
            this.kinds = savedKinds;
            this.extraMatrices = savedExtra;
            this.extraA = savedExtraA;
            this.extraB = savedExtraB;
        }

        /**
         * Drops only the start and end shape references and keeps the geometry arrays.
         */
        protected void clearSnapshot() {
            for (int i = 0; i < this.objects.length; i++) {
                this.newCharts[i] = null;
                this.chartTargets[i] = null;
            }
        }

        @Override
        public void clear() {
            this.objects = null;
            this.lefts = null;
            this.tops = null;
            this.widths = null;
            this.heights = null;
            this.ids = null;
            this.matrices = null;
            this.indexes = null;
            this.kinds = null;
            this.newCharts = null;
            this.chartTargets = null;
        }

        @Override
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }
            applySnapshot();
            return true;
        }

        @Override
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }
            applySnapshot();
            return true;
        }
    }

    /**
     * Puts back the group-id list that setLevelInfo found. Each call swaps the stored list with
     * the live one.
     */
    public static class IndexEdit extends PasteResult {
        private EditableObject object;
        private int[] indexes;

        public IndexEdit(EditableObject obj, int[] extraAttrs) {
            this.object = obj;
            this.indexes = extraAttrs;
        }

        private void swapIndexes() {
            int[] indexes2 = this.object.getPointValues();
            this.object.setGroupIndexList(this.indexes);
            this.indexes = indexes2;
        }

        @Override
        public void clear() {
            this.object = null;
            this.indexes = null;
        }

        @Override
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }
            swapIndexes();
            return true;
        }

        @Override
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }
            swapIndexes();
            return true;
        }
    }
}
