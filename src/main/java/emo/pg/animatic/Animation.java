package emo.pg.animatic;

import app.doors.DoorsRecord;

/**
 * A custom path set on a shape in place of its preset geometry (EditableObject.setAnimation):
 * the kind of path, its commands (each holding the command in the low byte and the count of its
 * points above) and the x/y pairs of its points, kept for the document it belongs to. It is the
 * base of the freeform path object (emo.shape.bezier.AnimationObject) that the editors cast it to.
 */
public class Animation extends emo.elbow.ShapeObject {

    private int pathType;
    private int[] commands;
    private float[] points;

    public Animation() {
    }

    public Animation(DoorsRecord document) {
        super(document);
    }

    public void attachDocument(DoorsRecord document) {
        this.document = document;
    }

    public DoorsRecord getDocument() {
        return document;
    }

    public void setPathType(int pathType) {
        this.pathType = pathType;
    }

    public int getPathType() {
        return pathType;
    }

    public void setCommands(int[] commands) {
        this.commands = commands;
    }

    public int[] getCommands() {
        return commands;
    }

    public void setPoints(float[] points) {
        this.points = points;
    }

    public float[] getPathPoints() {
        return points;
    }
}
