package emo.drawing.model;

/**
 * The geometry of a curved line: its points are the coordinates of the curve, in pairs, with the
 * segment type of each piece.
 */
public class CurveModel extends ShapeModel {

    public CurveModel() {
    }

    public CurveModel(int type, String shapeName, float[] coordinates, int[] segmentTypes) {
        super(type, shapeName);
        this.coordinates = coordinates;
        this.segmentTypes = segmentTypes;
    }
}
