package app.doors;

/**
 * The source that an element inserted into a table cell comes from (TableModelOps.insertElement).
 */
public interface ElementSource {
}
