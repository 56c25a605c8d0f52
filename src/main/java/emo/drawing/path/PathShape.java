package emo.drawing.path;

import emo.elbow.ShapeObject;

/**
 * The geometry of a free path shape (content type 2): its outline is the path drawn by the user
 * or read from the file, and it is filled on the device through an android.graphics.Path.
 */
public class PathShape extends ShapeObject {

    public PathShape() {
    }

    public PathShape(app.doors.DoorsRecord document) {
        super(document);
    }

    /** The render shape of this geometry as an android.graphics.Path. */
    public android.graphics.Path getAndroidPath() {
        return com.android.a.a.d.i.toPath(getRenderShape());
    }
}
