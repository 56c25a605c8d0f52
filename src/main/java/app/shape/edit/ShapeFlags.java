package app.shape.edit;

import emo.editor.control.EditableObject;
import emo.editor.control.ViewController;
import emo.style.PictureObject;

/**
 * Shape helpers shared by the drawing, chart and curve code. The direction and length of a
 * chord from (x1, y1) to (x2, y2) place the control points of smoothed curves: a control point
 * lies at x + cos(angle) * length, y + sin(angle) * length.
 */
public class ShapeFlags {

    private ShapeFlags() {
    }

    /**
     * Direction of the chord from (x1, y1) to (x2, y2), in radians from the x axis.
     */
    public static double angleBetween(double x1, double y1, double x2, double y2) {
        return Math.atan2(y2 - y1, x2 - x1);
    }

    public static double getAngle(double x1, double y1, double x2, double y2) {
        return angleBetween(x1, y1, x2, y2);
    }

    /**
     * Length of the chord from (x1, y1) to (x2, y2).
     */
    public static double distance(double x1, double y1, double x2, double y2) {
        double dx = x2 - x1;
        double dy = y2 - y1;
        return Math.sqrt(dx * dx + dy * dy);
    }

    public static double getDistance(double x1, double y1, double x2, double y2) {
        return distance(x1, y1, x2, y2);
    }

    // ------------------------------------------------------------------ pictures

    /** True when the object's content is a picture. */
    public static boolean isPictureShape(EditableObject obj) {
        return obj != null && obj.getDataObject() instanceof PictureObject;
    }

    /** A picture object: one marked as a picture, or one whose content is a picture. */
    public static boolean isPictureObject(EditableObject obj) {
        return obj != null && (obj.isPicture() || isPictureShape(obj));
    }

    /** A transparent colour can be set on pictures only. */
    public static boolean canSetTransparency(EditableObject obj) {
        return isPictureShape(obj);
    }

    // ------------------------------------------------------------------ the state of a selection
    // Each test holds for a selection when it holds for every object in it; a missing or empty
    // selection is neither visible, hidden, locked, read-only, dirty nor borderless, and it is
    // empty.

    public static boolean isAllVisible(EditableObject[] objs) {
        if (objs == null || objs.length == 0) {
            return false;
        }
        for (EditableObject o : objs) {
            if (o == null || !o.isVisible()) {
                return false;
            }
        }
        return true;
    }

    public static boolean isAllHidden(EditableObject[] objs) {
        if (objs == null || objs.length == 0) {
            return false;
        }
        for (EditableObject o : objs) {
            if (o == null || !o.isHidden()) {
                return false;
            }
        }
        return true;
    }

    public static boolean isAllLocked(EditableObject[] objs) {
        if (objs == null || objs.length == 0) {
            return false;
        }
        for (EditableObject o : objs) {
            if (o == null || !o.isLocked()) {
                return false;
            }
        }
        return true;
    }

    public static boolean isAllReadOnly(EditableObject[] objs) {
        if (objs == null || objs.length == 0) {
            return false;
        }
        for (EditableObject o : objs) {
            if (o == null || !o.isReadOnly()) {
                return false;
            }
        }
        return true;
    }

    public static boolean isAllDirty(EditableObject[] objs) {
        if (objs == null || objs.length == 0) {
            return false;
        }
        for (EditableObject o : objs) {
            if (o == null || !o.isDirty()) {
                return false;
            }
        }
        return true;
    }

    public static boolean isAllBorderless(EditableObject[] objs) {
        if (objs == null || objs.length == 0) {
            return false;
        }
        for (EditableObject o : objs) {
            if (o == null || o.isShowBorder()) {
                return false;
            }
        }
        return true;
    }

    public static boolean isAllEmpty(EditableObject[] objs) {
        if (objs != null) {
            for (EditableObject o : objs) {
                if (o != null && !o.isEmpty()) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The visible objects of the array in their order, or null when none is visible. */
    public static EditableObject[] filterVisibleObjects(EditableObject[] objs) {
        if (objs == null) {
            return null;
        }
        java.util.ArrayList<EditableObject> visible = new java.util.ArrayList<>();
        for (EditableObject o : objs) {
            if (o != null && o.isVisible()) {
                visible.add(o);
            }
        }
        return visible.isEmpty() ? null : visible.toArray(new EditableObject[0]);
    }

    // ------------------------------------------------------------------ refreshing after a change

    /** Lays the objects out again and shows them in the view after a format change. */
    public static void refresh(EditableObject[] objs, ViewController view) {
        if (objs != null) {
            for (EditableObject o : objs) {
                LayoutHelper.layoutShape(o, view);
            }
        }
    }

    /** Rebuilds the cached state of each object after its attributes changed. */
    public static void refreshFlags(EditableObject[] objs) {
        if (objs != null) {
            for (EditableObject o : objs) {
                LayoutHelper.refresh(o);
            }
        }
    }

    /** Updates each object for its new attributes. */
    public static void updateShapes(EditableObject[] objs) {
        if (objs != null) {
            for (EditableObject o : objs) {
                LayoutHelper.update(o);
            }
        }
    }

    public static void refreshShapes(EditableObject[] objs) {
        updateShapes(objs);
    }
}
