package emo.fc.para;

import com.android.a.a.d.p;

import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;

/**
 * Places a set of objects into a new frame. setBounds records the frame that the objects
 * currently fill and each object's place inside it; transform then moves (mode 0) or moves and
 * scales (any other mode) every object from the old frame into the target frame.
 */
public class Layout2 {

    private static Layout2 instance;

    private double frameX;
    private double frameY;
    private EditableObject[] objects;
    private float[][] places;

    private Layout2() {
    }

    public static synchronized Layout2 getInstance() {
        if (instance == null) {
            instance = new Layout2();
        }
        return instance;
    }

    /** Records the frame (x, y, width, height) that the objects fill and the bounds of each one. */
    public void setBounds(double x, double y, double width, double height, EditableObject[] objs) {
        frameX = x;
        frameY = y;
        objects = objs;
        places = new float[objs == null ? 0 : objs.length][];
        for (int i = 0; i < places.length; i++) {
            EditableObject obj = objs[i];
            places[i] = obj == null ? null
                    : new float[] {obj.getX(), obj.getY(), obj.getWidth(), obj.getHeight()};
        }
    }

    /**
     * Moves the objects from the frame from into the frame to. Mode 0 keeps their sizes and
     * only shifts them by the frames' offset; other modes scale positions and sizes by the
     * ratio of the frames' sizes. With a mediator the objects are set through it, otherwise
     * update says whether each object refreshes its view at once.
     */
    public void transform(EditorController mediator, p from, p to, EditableObject[] objs, int mode,
            boolean update) {
        if (objs == null || from == null || to == null) {
            return;
        }
        double fx = from.getX(), fy = from.getY();
        double sx = 1, sy = 1;
        if (mode != 0) {
            sx = from.getWidth() != 0 ? to.getWidth() / from.getWidth() : 1;
            sy = from.getHeight() != 0 ? to.getHeight() / from.getHeight() : 1;
        }
        for (int i = 0; i < objs.length; i++) {
            EditableObject obj = objs[i];
            if (obj == null) {
                continue;
            }
            float[] place = placeOf(obj, fx, fy);
            float x = (float) (to.getX() + (place[0] - fx) * sx);
            float y = (float) (to.getY() + (place[1] - fy) * sy);
            float w = (float) (place[2] * sx);
            float h = (float) (place[3] * sy);
            if (mediator != null) {
                obj.setBounds(x, y, w, h, mediator);
            } else {
                obj.setBounds(x, y, x + w, y + h, update);
            }
        }
        objects = null;
        places = null;
    }

    /** The bounds recorded for obj by setBounds, else its present bounds. */
    private float[] placeOf(EditableObject obj, double fx, double fy) {
        if (objects != null && places != null && fx == frameX && fy == frameY) {
            for (int i = 0; i < objects.length && i < places.length; i++) {
                if (objects[i] == obj && places[i] != null) {
                    return places[i];
                }
            }
        }
        return new float[] {obj.getX(), obj.getY(), obj.getWidth(), obj.getHeight()};
    }
}
