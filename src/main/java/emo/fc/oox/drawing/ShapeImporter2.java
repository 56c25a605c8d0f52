package emo.fc.oox.drawing;

/**
 * Callback that DiagramLoader is given (setCallback) by the importer of the diagram's shapes.
 */
public interface ShapeImporter2 {
}
