package app.doors;

/**
 * Named by an import of emo/fc/html/VmlShapeWriter.java; no member of it is used yet.
 */
public class ShapeIdTable {
}
