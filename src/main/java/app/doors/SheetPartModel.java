package app.doors;

/**
 * The record that holds one part of a sheet (a document map's sheet model); CellGrid is one.
 */
public interface SheetPartModel extends Host {
}
