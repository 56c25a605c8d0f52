package emo.drawing.model;

/**
 * The geometry of a curved line: its outline as coordinates in pairs, with the segment type of
 * each piece, and the offset copies drawn for compound lines.
 */
public abstract class CurveModel extends ShapeModel {
}
