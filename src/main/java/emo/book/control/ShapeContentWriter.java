package emo.book.control;

import java.util.HashMap;
import java.util.Map;

import app.doors.DoorsDocument;
import app.shape.edit.CellChange;
import app.shape.edit.SelectionAttrs;
import emo.editor.control.ActiveSelection;
import emo.editor.control.EditableObject;
import emo.editor.control.ShapeAttributes;
import emo.main.MainApp;

/**
 * The auto-shape toolbar manager of the main control (MainControl.getAutoShapeManager()): it keeps
 * the object types and the selection state of the toolbar last shown, publishes that state to the
 * readers of ShapeAttributes.manager and ActiveSelection.current, and keeps the toolbar mode and
 * the outline expand state.
 */
public class ShapeContentWriter {

    /** Number of selected objects the shown toolbar is for; 0 when no object toolbar is shown. */
    public int shapeCount;

    /** The toolbar state last shown in each open document, dropped when the document is released. */
    public final ShapeCache shapeCache = new ShapeCache();

    /** Object type codes of the shown toolbar; null when none is shown. */
    private int[] types;
    /** Selection state of the shown toolbar. */
    private SelectionAttrs attrs;
    /** Toolbar mode (1: outline pane of a presentation). */
    private int mode;
    /** Last expand action of the outline: 0 collapse all, 1 expand all. */
    private int expandAction = -1;

    /**
     * Shows the toolbar for the object types with the selection state: the state becomes the one
     * that ShapeAttributes.manager and ActiveSelection.current hand to readers. A null types array
     * shows no object toolbar.
     */
    public void showToolbar(int[] types, SelectionAttrs info) {
        this.types = types;
        this.attrs = info;
        EditableObject[] objects = info == null ? null : info.getSelectedObjects2();
        // choice: the count is that of the selected objects, and 0 when no types are shown.
        shapeCount = types == null || objects == null ? 0 : objects.length;
        if (info != null) {
            ShapeAttributes.manager = info;
            ActiveSelection.current = info;
        }
        MainApp app = MainApp.getInstance();
        DoorsDocument doc = app == null ? null : app.getActiveBinder();
        if (doc != null) {
            shapeCache.put(doc, info);
        }
    }

    /** Applies the selection state to the toolbar of the types (same as showToolbar). */
    public void applyAttributes(int[] types, SelectionAttrs info) {
        showToolbar(types, info);
    }

    /** Refreshes the toolbar of the types with the selection state (same as showToolbar). */
    public void update(int[] types, SelectionAttrs info) {
        showToolbar(types, info);
    }

    /** Fires the toolbar events of the types with the selection state (same as showToolbar). */
    public void fireEvents(int[] types, SelectionAttrs info) {
        showToolbar(types, info);
    }

    /** Deselects the objects of the active mediator and drops the shown object toolbar. */
    public void clearSelection() {
        MainApp app = MainApp.getInstance();
        CellChange mediator = app == null ? null : app.getActiveMediator();
        if (mediator != null) {
            mediator.deSelectAll();
        }
        types = null;
        shapeCount = 0;
    }

    /** Cancels the shape picked for drawing on the active mediator. */
    public void cancelDrawing() {
        MainApp app = MainApp.getInstance();
        CellChange mediator = app == null ? null : app.getActiveMediator();
        if (mediator != null) {
            // choice: {-1, -1, -1} is "no shape picked", the start value of MainApp's shape type.
            mediator.setShapeType(new int[]{-1, -1, -1});
        }
    }

    /** Keeps the outline expand action (0 collapse all, 1 expand all) for the toolbar. */
    public void fireExpandAction(int action) {
        expandAction = action;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /** The toolbar state kept per document. */
    public static class ShapeCache {
        private final Map<DoorsDocument, SelectionAttrs> states = new HashMap<>();

        void put(DoorsDocument doc, SelectionAttrs info) {
            states.put(doc, info);
        }

        /** Drops the toolbar state kept for the document. */
        public void release(DoorsDocument doc) {
            states.remove(doc);
        }
    }
}
