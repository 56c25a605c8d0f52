package app.doors;

/**
 * The record of a document that a hyperlink is made in (StyleParser.createHyperlink).
 */
public interface DocModel extends DoorsRecord {
}
