package emo.graphics.shapes;

import app.doors.DoorsRecord;

/**
 * The pipe shape that DoorsTypeRegistry creates for the stored type 1859584 (class name 14,
 * "emo.graphics.shapes.Pipe"): a basic drawing shape that keeps its own type id, so a shape read
 * under this id is written back under it.
 */
// choice: the pipe is a plain emo.elbow.ShapeObject (the registry's basic shape) with its own type id
public class Pipe extends emo.elbow.ShapeObject {

    public Pipe() {
        super();
    }

    public Pipe(DoorsRecord document) {
        super(document);
    }

    @Override
    public int getDoorsObjectType() {
        return 1859584;
    }

    @Override
    public int getInternalType() {
        return 1859584;
    }
}
