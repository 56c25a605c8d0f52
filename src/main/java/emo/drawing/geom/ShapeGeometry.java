package emo.drawing.geom;

import emo.editor.control.EditableObject;

/**
 * Size questions asked of a selection of shapes by the format panes.
 */
public class ShapeGeometry {

    /**
     * The width the selected objects share (with rotated: of their rotated bounds), or -1 when
     * they differ or nothing is selected.
     */
    public static float getWidth(EditableObject[] objects, boolean rotated) {
        if (objects == null || objects.length == 0) {
            return -1.0F;
        }
        float width = objects[0].getWidth(rotated);
        for (int i = 1; i < objects.length; i++) {
            if (objects[i].getWidth(rotated) != width) {
                return -1.0F;
            }
        }
        return width;
    }

    /** The height the selected objects share, or -1 when they differ or nothing is selected. */
    public static float getHeight(EditableObject[] objects, boolean rotated) {
        if (objects == null || objects.length == 0) {
            return -1.0F;
        }
        float height = objects[0].getHeight(rotated);
        for (int i = 1; i < objects.length; i++) {
            if (objects[i].getHeight(rotated) != height) {
                return -1.0F;
            }
        }
        return height;
    }

    /** True when every selected object keeps its proportions when resized. */
    public static boolean isAspectLocked(EditableObject[] objects) {
        if (objects == null || objects.length == 0) {
            return false;
        }
        for (EditableObject object : objects) {
            if (!object.isAspectLocked()) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when every selected object takes its size from what holds it (its size is locked
     * against direct change), so width and height can't be typed in.
     */
    public static boolean isRelativeSized(EditableObject[] objects) {
        if (objects == null || objects.length == 0) {
            return false;
        }
        for (EditableObject object : objects) {
            if (!object.isSizeLocked()) {
                return false;
            }
        }
        return true;
    }
}
