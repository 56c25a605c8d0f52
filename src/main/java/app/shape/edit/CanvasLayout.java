package app.shape.edit;

import com.android.a.a.d.n;

import java.util.ArrayList;
import java.util.List;

import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.doors.undo.PasteResult;
import emo.drawing.shape.GroupShape2;
import emo.drawing.shape.ObjectContainer;
import emo.drawing.shape.ShapeObject;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.editor.control.ViewController;

/**
 * Drawing canvases: finding the canvas or top group that holds a shape, putting shapes into a
 * canvas and taking them out again as undoable edits, and keeping shapes inside the bounds of
 * their canvas or page.
 */
public final class CanvasLayout {

    /** How many times the same objects were pasted in a row; each paste is offset once more. */
    private static int pasteCount;

    private CanvasLayout() {
    }

    // ------------------------------------------------------------------ finding containers

    /** The canvas that holds the object, walking up its parents, or null. */
    public static ObjectContainer findOwningCanvas(EditableObject obj) {
        for (EditableObject p = obj == null ? null : obj.getParent(); p != null; p = p.getParent()) {
            if (p instanceof ObjectContainer) {
                return (ObjectContainer) p;
            }
        }
        return null;
    }

    /** The outermost group above the object, or null when the object stands alone. */
    public static GroupShape2 findContainerFrame(EditableObject obj) {
        GroupShape2 top = null;
        for (EditableObject p = obj == null ? null : obj.getParent(); p != null; p = p.getParent()) {
            if (p instanceof GroupShape2) {
                top = (GroupShape2) p;
            }
        }
        return top;
    }

    /** The nearest group above the object. */
    public static GroupShape2 findGroup(EditableObject obj) {
        for (EditableObject p = obj == null ? null : obj.getParent(); p != null; p = p.getParent()) {
            if (p instanceof GroupShape2) {
                return (GroupShape2) p;
            }
        }
        return null;
    }

    public static GroupShape2 getParentGroup(EditableObject obj) {
        EditableObject p = obj == null ? null : obj.getParent();
        return p instanceof GroupShape2 ? (GroupShape2) p : null;
    }

    public static EditableObject getGroup(EditableObject obj) {
        GroupShape2 g = findContainerFrame(obj);
        return g != null ? g : obj;
    }

    public static ObjectContainer getCanvas(EditableObject obj) {
        if (obj instanceof ObjectContainer) {
            return (ObjectContainer) obj;
        }
        return findOwningCanvas(obj);
    }

    /** The group that wraps a canvas object, or null when it stands on the page. */
    public static GroupShape2 getCanvasWrapper(EditableObject obj) {
        ObjectContainer c = getCanvas(obj);
        return c == null ? null : findContainerFrame(c);
    }

    public static boolean hasCanvasChild(GroupShape2 group) {
        EditableObject[] children = group == null ? null : group.getChildren();
        if (children != null) {
            for (EditableObject c : children) {
                if (c instanceof ObjectContainer) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Objects of one selection can be moved together when they share a canvas. */
    public static boolean isMovableSelection(EditableObject[] objs) {
        if (objs == null || objs.length == 0) {
            return false;
        }
        ObjectContainer first = findOwningCanvas(objs[0]);
        for (EditableObject o : objs) {
            if (o == null || o.isPositionLocked() || findOwningCanvas(o) != first) {
                return false;
            }
        }
        return true;
    }

    // ------------------------------------------------------------------ bounds

    /**
     * The offset of a paste inside the canvas: 10 units for each paste in a row, brought back so
     * that a width x height block stays inside the canvas.
     */
    public static n.b clampOffset(ObjectContainer canvas, EditableObject[] objs, float width, float height) {
        pasteCount++;
        float step = 10f * pasteCount;
        float minX = Float.MAX_VALUE;
        float minY = Float.MAX_VALUE;
        if (objs != null) {
            for (EditableObject o : objs) {
                if (o != null) {
                    minX = Math.min(minX, o.getX());
                    minY = Math.min(minY, o.getY());
                }
            }
        }
        if (minX == Float.MAX_VALUE) {
            minX = 0;
            minY = 0;
        }
        float x = minX + step;
        float y = minY + step;
        if (canvas != null) {
            x = Math.max(0, Math.min(x, canvas.getWidth() - width));
            y = Math.max(0, Math.min(y, canvas.getHeight() - height));
        }
        return new n.b(x - minX, y - minY);
    }

    public static void resetPasteCount() {
        pasteCount = 0;
    }

    /** Moves the object back inside the bounds, keeping its size where it fits. */
    public static void nudgeIntoBounds(com.android.a.a.d.p bounds, EditableObject obj) {
        if (bounds == null || obj == null) {
            return;
        }
        float w = obj.getWidth();
        float h = obj.getHeight();
        float x = (float) Math.max(bounds.a(), Math.min(obj.getX(), bounds.a() + bounds.d() - w));
        float y = (float) Math.max(bounds.b(), Math.min(obj.getY(), bounds.b() + bounds.c() - h));
        if (x != obj.getX() || y != obj.getY()) {
            obj.setLocation(x, y);
        }
    }

    /** Shrinks and moves the object so that it lies inside the page bounds. */
    public static void setFrameBounds(com.android.a.a.d.p bounds, EditableObject obj) {
        if (bounds == null || obj == null) {
            return;
        }
        float w = (float) Math.min(obj.getWidth(), bounds.d());
        float h = (float) Math.min(obj.getHeight(), bounds.c());
        float x = (float) Math.max(bounds.a(), Math.min(obj.getX(), bounds.a() + bounds.d() - w));
        float y = (float) Math.max(bounds.b(), Math.min(obj.getY(), bounds.b() + bounds.c() - h));
        obj.setFrame(x, y, w, h);
    }

    // ------------------------------------------------------------------ edits

    /** Puts an object into a canvas, as an undoable edit. */
    public static Edit insertIntoCanvas(Object mediator, ObjectContainer canvas, EditableObject obj) {
        ChildEdit edit = new ChildEdit(canvas, obj, true);
        edit.apply(true);
        return edit;
    }

    public static Edit placeObject(Object mediator, ObjectContainer canvas, EditableObject obj) {
        if (canvas != null && obj != null) {
            nudgeIntoBounds(new com.android.a.a.d.p.a(0, 0, canvas.getWidth(), canvas.getHeight()), obj);
        }
        return insertIntoCanvas(mediator, canvas, obj);
    }

    /**
     * Records objects just dropped into their canvases, so that undo takes them out again and
     * redo puts them back.
     */
    public static Edit dropObjectsOnCanvas(Object controller, EditableObject[] objs, int actionType) {
        CompoundEdit edit = new CompoundEdit();
        if (objs != null) {
            for (EditableObject o : objs) {
                ObjectContainer canvas = findOwningCanvas(o);
                if (canvas != null) {
                    edit.addEdit(new ChildEdit(canvas, o, true));
                }
            }
        }
        edit.end();
        return edit;
    }

    /** Takes every child out of the canvases, as one edit. */
    public static Edit clearCanvasContents(Object mediator, EditableObject[] canvases) {
        CompoundEdit edit = new CompoundEdit();
        if (canvases != null) {
            for (EditableObject c : canvases) {
                if (!(c instanceof ObjectContainer)) {
                    continue;
                }
                EditableObject[] children = c.getChildren();
                if (children == null) {
                    continue;
                }
                for (EditableObject child : children) {
                    ChildEdit e = new ChildEdit((ObjectContainer) c, child, false);
                    e.apply(false);
                    edit.addEdit(e);
                }
            }
        }
        edit.end();
        return edit;
    }

    /** Keeps the objects inside their canvas, recording their old bounds. */
    public static Edit repositionObjects(EditorController mediator, ObjectContainer canvas, EditableObject[] objs) {
        CompoundEdit edit = new CompoundEdit();
        if (canvas != null && objs != null) {
            com.android.a.a.d.p area = new com.android.a.a.d.p.a(0, 0, canvas.getWidth(), canvas.getHeight());
            for (EditableObject o : objs) {
                if (o != null) {
                    edit.addEdit(new BoundsUndo(o));
                    nudgeIntoBounds(area, o);
                }
            }
        }
        edit.end();
        return edit;
    }

    /** Records the bounds of the selected objects' canvas before a selection change. */
    public static Edit createSelectionEdit(Object mediator, EditableObject[] objs) {
        ObjectContainer canvas = objs == null || objs.length == 0 ? null : findOwningCanvas(objs[0]);
        return canvas == null ? null : new BoundsUndo(canvas, false);
    }

    /** Applies a canvas-wide change to the objects; false when they hold no canvas. */
    public static boolean applyCanvasEdit(Object view, EditableObject[] objs, int type, String title) {
        if (objs == null || objs.length == 0) {
            return false;
        }
        boolean any = false;
        for (EditableObject o : objs) {
            ObjectContainer c = getCanvas(o);
            if (c != null) {
                c.updateBounds();
                any = true;
            }
        }
        return any;
    }

    // ------------------------------------------------------------------ selection

    public static void prepareCanvas(ViewController view, ObjectContainer canvas) {
        if (canvas != null) {
            canvas.updateBounds();
        }
    }

    public static void resetSelectedObjects(ViewController view, EditableObject obj) {
        if (obj != null) {
            obj.deselect();
        }
    }

    public static void deselectCanvas(ViewController view, EditableObject canvas) {
        resetSelectedObjects(view, canvas);
        EditableObject[] children = canvas == null ? null : canvas.getChildren();
        if (children != null) {
            for (EditableObject c : children) {
                resetSelectedObjects(view, c);
            }
        }
    }

    public static void deactivate(ViewController view, ShapeObject obj) {
        ObjectContainer c = findOwningCanvas(obj);
        if (c != null) {
            deselectCanvas(view, c);
        }
    }

    // ------------------------------------------------------------------ undo records

    /** Adds a child to a canvas or removes it; undo does the other. */
    static final class ChildEdit extends PasteResult {
        private final ObjectContainer canvas;
        private final EditableObject child;
        private final boolean insert;

        ChildEdit(ObjectContainer canvas, EditableObject child, boolean insert) {
            this.canvas = canvas;
            this.child = child;
            this.insert = insert;
        }

        void apply(boolean add) {
            if (canvas == null || child == null) {
                return;
            }
            if (add) {
                canvas.addChild(child);
                child.setParent(canvas);
            } else {
                canvas.removeChild(child);
                child.setParent(null);
            }
            canvas.updateBounds();
        }

        @Override
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }
            apply(!insert);
            return true;
        }

        @Override
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }
            apply(insert);
            return true;
        }
    }

    /** The bounds of an object (and, for a canvas, of its children) before a change. */
    public static class BoundsUndo extends PasteResult {
        private final List<EditableObject> objects = new ArrayList<>();
        private float[] saved;

        public BoundsUndo(EditableObject obj) {
            this(obj, false);
        }

        public BoundsUndo(EditableObject obj, boolean onlySelf) {
            if (obj != null) {
                objects.add(obj);
                EditableObject[] children = onlySelf ? null : obj.getChildren();
                if (children != null) {
                    for (EditableObject c : children) {
                        if (c != null) {
                            objects.add(c);
                        }
                    }
                }
            }
            saved = capture();
        }

        private float[] capture() {
            float[] f = new float[objects.size() * 4];
            for (int i = 0; i < objects.size(); i++) {
                EditableObject o = objects.get(i);
                f[i * 4] = o.getX();
                f[i * 4 + 1] = o.getY();
                f[i * 4 + 2] = o.getWidth();
                f[i * 4 + 3] = o.getHeight();
            }
            return f;
        }

        private void swap() {
            float[] now = capture();
            for (int i = 0; i < objects.size(); i++) {
                objects.get(i).setFrame(saved[i * 4], saved[i * 4 + 1], saved[i * 4 + 2], saved[i * 4 + 3]);
            }
            saved = now;
        }

        @Override
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }
            swap();
            return true;
        }

        @Override
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }
            swap();
            return true;
        }
    }
}
