/*
 * Keeps one anchor in static fields shared by every caller: setAnchorState stores or clears the
 * controller, the anchored object and a one-slot edit array, and isAnchorActive and
 * getAnchorPoints decide whether the stored position may be used. drawAnchorCross marks that
 * position only for the controller that set it, while drawPointCrosses and drawObjectHandles mark
 * the path ids of objects, descending into groups and along chains of tagged arrows.
 * applyAnchorDelete records the stored position as an undoable edit and needs the anchor set. The
 * remaining helpers set the pinned flag over object trees, fill a new i from coordinate pairs and
 * refresh a canvas.
 */
package app.shape.edit;

import com.android.a.a.e_2;
import com.android.a.a.g;
import com.android.a.a.q;
import com.android.a.a.ae;
import com.android.a.a.ah;
import com.android.a.a.d.n;
import com.android.a.a.d.p;
import com.android.a.a.d.i;
import emo.doors.undo.CompoundEdit;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.graphics.ShapeSelectionEvent;
import emo.drawing.shape.GroupShape;

import java.util.ArrayList;

public class AnchorTool {
    /**
     * Read as x at index 0 and y at index 1; set to null when the anchor is disabled and whenever
     * getAnchorPoints finds the state inactive.
     */
    protected static int[] anchorPos;
    private static EditorController mediator;
    private static EditableObject anchorObject;
    /**
     * One slot, reused across enables: it holds the frame around an unpinned arrow, otherwise the
     * anchored object itself, and is passed to ObjectGroupEdit as both of its arrays.
     */
    private static EditableObject[] anchorObjects;
    private static com.android.a.a.d.p pageState;
    private static com.android.a.a.d.n stateHolder;
    private static boolean active;
    public static com.android.a.a.g defaultStroke = com.android.a.a.g.DEFAULT;

    public AnchorTool() {
    }

    /**
     * Reads points as flat x, y pairs, maps each through scale and origin, and adds two diagonal
     * strokes reaching 3 units each side of it; e.g. point (10, 20) with scale 2 and no origin
     * maps to (20, 40), giving strokes (17, 37)-(23, 43) and (17, 43)-(23, 37). A null list gives
     * null, and an odd count makes get(i + 1) throw IndexOutOfBoundsException.
     */
    public static com.android.a.a.d.i buildHandlePathFromList(ArrayList<Integer> points, double scaleX, double scaleY, com.android.a.a.d.n origin) {
        if (points != null) {
            com.android.a.a.d.i path = new com.android.a.a.d.i();

            for(int i = 0; i < points.size(); i += 2) {
                // Adding 0.5 before the int cast rounds non-negative values to the nearest integer
                // (2.6 becomes 3) but truncates negative ones toward zero.
                int px = (int)((double) points.get(i) * scaleX + (origin == null ? 0.0D : origin.getX()) + 0.5D);
                int py = (int)((double) points.get(i + 1) * scaleY + (origin == null ? 0.0D : origin.getY()) + 0.5D);
                int radius = 3;
                path.moveTo((float) (px - radius), (float) (py - radius));
                path.lineTo((float) (px + radius), (float) (py + radius));
                path.moveTo((float) (px - radius), (float) (py + radius));
                path.lineTo((float) (px + radius), (float) (py - radius));
            }

            return path;
        } else {
            return null;
        }
    }

    /**
     * Same mapping as buildHandlePathFromList, but each pair appends a new ae built from (cx - 5,
     * cy - 5, 10, 10); e.g. (4, 6) with scale 1 and no origin gives (-1, 1, 10, 10).
     */
    public static com.android.a.a.d.i buildHandlePathFromPoints(int[] points, double scaleX, double scaleY, com.android.a.a.d.n origin) {
        if (points != null) {
            com.android.a.a.d.i path = new com.android.a.a.d.i();

            for(int i = 0; i < points.length; i += 2) {
                int cx = (int)((double) points[i] * scaleX + (origin == null ? 0.0D : origin.getX()) + 0.5D);
                int cy = (int)((double) points[i + 1] * scaleY + (origin == null ? 0.0D : origin.getY()) + 0.5D);
                int size = 10;
                path.append(new com.android.a.a.ae(cx - size / 2, cy - size / 2, size, size), false);
            }

            return path;
        } else {
            return null;
        }
    }

    /**
     * getAnchorPoints also clears anchorPos when the state is inactive, so each paint call keeps
     * the field in step with isAnchorActive. x is scaled by zoom and y by dpiFactor; the stroke is
     * restored afterwards but the colour stays set on g.
     */
    public static void drawAnchorCross(com.android.a.a.q g, EditorController mediatorIn, double zoom, double dpiFactor, com.android.a.a.d.n offset, int mode) {
        if ((anchorPos = getAnchorPoints()) == null) {
            return;
        }
        if (mediatorIn != null && mediatorIn.equals(mediator)) {
            com.android.a.a.ah savedStroke = g.getStroke();
            g.setStroke(new com.android.a.a.e_2(2.0F));
            g.setColor(mode == 0 ? com.android.a.a.g.PRIMARY_MARK : com.android.a.a.g.SECONDARY_MARK);
            int cx = (int)((double) anchorPos[0] * zoom + (offset == null ? 0.0D : offset.getX()) + 0.5D);
            int cy = (int)((double) anchorPos[1] * dpiFactor + (offset == null ? 0.0D : offset.getY()) + 0.5D);
            int half = 2;
            g.drawLine(cx - half, cy - half, cx + half, cy + half);
            g.drawLine(cx - half, cy + half, cx + half, cy - half);
            g.setStroke(savedStroke);
        }
    }

    public static void drawPointCrosses(com.android.a.a.q g, int[] points, double zoom, double dpiFactor, com.android.a.a.d.n offset, int mode) {
        if (points == null) {
            return;
        }
        g.setStroke(new com.android.a.a.e_2(1.0F));
        g.setColor(mode == 0 ? com.android.a.a.g.PRIMARY_MARK : com.android.a.a.g.SECONDARY_MARK);

        for(int i = 0; i < points.length; i += 2) {
            int cx = (int)((double) points[i] * zoom + (offset == null ? 0.0D : offset.getX()) + 0.5D);
            int cy = (int)((double) points[i + 1] * dpiFactor + (offset == null ? 0.0D : offset.getY()) + 0.5D);
            int half = 2;
            g.drawLine(cx - half, cy - half, cx + half, cy + half);
            g.drawLine(cx - half, cy + half, cx + half, cy - half);
        }
    }

    /** Marks the path points of each group member, and of the members of groups among them. */
    public static void drawPointCrosses(com.android.a.a.q g, EditableObject[] members, double zoom, double dpiFactor, com.android.a.a.d.n offset, int mode) {
        if (members == null) {
            return;
        }
        for (EditableObject member : members) {
            if (member == null) {
                continue;
            }
            // Only a group that is a GroupShape is entered; any other object, group flag or not,
            // is marked through its own path ids when hasCharSpacings holds.
            if (member.isGroup() && member instanceof GroupShape) {
                drawPointCrosses(g, ((GroupShape) member).getSubObjects(), zoom, dpiFactor, offset, mode);
            } else if (member.hasCharSpacings()) {
                drawPointCrosses(g, member.getPathIds(), zoom, dpiFactor, offset, mode);
            }
        }
    }

    /**
     * A null array does nothing, but an empty one fails at objects[0], and a group that is not a
     * GroupShape fails the cast below. Only the first object's tag starts the arrow chain.
     */
    public static void drawObjectHandles(com.android.a.a.q g, EditableObject[] objects, double zoom, double dpiFactor, com.android.a.a.d.n offset, int mode) {
        if (objects != null) {
            int count = objects.length;

            for(int i = 0; i < count; ++i) {
                if (!objects[i].isEditingText() && objects[i].hasCharSpacings()) {
                    drawPointCrosses(g, objects[i].getPathIds(), zoom, dpiFactor, offset, mode);
                }

                if (objects[i].isGroup()) {
                    drawPointCrosses(g, ((GroupShape) objects[i]).getSubObjects(), zoom, dpiFactor, offset, mode);
                }
            }

            Object tag = objects[0].getTag();
            EditableObject obj = tag != null && tag instanceof EditableObject ? (EditableObject) tag : null;

            // follow the chain of tagged arrow objects
            while (obj != null && obj.isArrow() && !obj.isPinned() && obj.hasCharSpacings()) {
                drawPointCrosses(g, obj.getPathIds(), zoom, dpiFactor, offset, mode);
                tag = obj.getTag();
                if (tag != null && tag instanceof EditableObject) {
                    obj = (EditableObject) tag;
                }
            }
        }

    }

    /**
     * Sets the flag on obj and then depth-first on each descendant reached through getChildren; a
     * null obj or a group with null or no children ends that branch.
     */
    public static void setSubtreeFlag(EditableObject obj, boolean pinned) {
        if (obj != null) {
            obj.setPinned(pinned);
            if (obj.isGroup()) {
                EditableObject[] children = obj.getChildren();
                int childCount = children != null ? children.length : 0;
                if (childCount == 0) {
                    return;
                }

                for(int i = 0; i < childCount; ++i) {
                    setSubtreeFlag(children[i], pinned);
                }
            }
        }

    }

    /**
     * mediator, anchorObject and anchorPos are dereferenced unchecked. With removeLayout, the
     * compound is ended before setAnchorPos runs, and setAnchorPos must read anchorPos before
     * setAnchorState(false) nulls it; mediator survives the disable, so the edit can still be
     * fired through it.
     */
    public static void applyAnchorDelete(boolean removeLayout) {
        CompoundEdit compound;
        if (removeLayout) {
            compound = new ObjectEditor.ObjectGroupEdit(mediator, anchorObjects, anchorObjects);
            compound.addEdit(new ObjectEditor.RotationEdit(anchorObject));
            compound.end();
            anchorObject.setAnchorPos(anchorPos[0], anchorPos[1], true);
            setAnchorState(false, mediator, anchorObject, true);
            mediator.fireUndoableEditUpdate(compound, "删除吸附点");
        } else {
            anchorObject.setAnchorPos(anchorPos[0], anchorPos[1], false);
        }

    }

    /**
     * Enabling needs a non-null obj. With apply, the selection event goes out before any clearing,
     * so a disable still reports the released object. Disabling clears every field except
     * mediator.
     */
    public static void setAnchorState(boolean enable, EditorController mediatorIn, EditableObject obj, boolean apply) {
        if (active != enable) {
            active = enable;
        }

        if (enable) {
            mediator = mediatorIn;
            anchorObject = obj;
            if (anchorObjects == null) {
                anchorObjects = new EditableObject[1];
            }

            anchorObjects[0] = obj.isArrow() && !anchorObject.isPinned() ? CanvasLayout.findContainerFrame(anchorObject) : anchorObject;
        }

        if (apply && mediator != null && anchorObject != null) {
            mediator.getModel().fireStateChangeEvent(ShapeSelectionEvent.obtain(mediator.getView(), anchorObject));
        }

        if (!enable) {
            anchorObject = null;
            anchorObjects = null;
            pageState = null;
            stateHolder = null;
            anchorPos = null;
        }

    }

    public static void setObjectsFlag(EditableObject[] objects, boolean pinned) {
        int count = objects != null ? objects.length : 0;
        if (count != 0) {
            for(int i = 0; i < count; ++i) {
                setSubtreeFlag(objects[i], pinned);
            }

        }
    }

    /**
     * Returns the stored array itself. Once another condition fails, anchorPos is dropped, so the
     * anchor stays inactive until a new position is stored.
     */
    public static int[] getAnchorPoints() {
        if (isAnchorActive()) {
            return anchorPos;
        } else {
            anchorPos = null;
            return null;
        }
    }

    public static boolean isAnchorActive() {
        return mediator != null && active && anchorPos != null && anchorObject != null;
    }

    /** Brings the frame of a canvas up to date after its members moved, and repaints it. */
    public static void refreshCanvas(emo.drawing.shape.ObjectContainer canvas, boolean repaint) {
        if (canvas == null) {
            return;
        }
        canvas.resetBounds();
        canvas.refreshBounds(canvas.getAttachedEditor());
        if (repaint) {
            canvas.repaint();
        }
    }
}
