package emo.fc.convert;

/**
 * Table of the shapes that DocumentWriter gathers for the file it writes.
 */
public class ShapeTable {
}
