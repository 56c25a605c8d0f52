package app.doors;

/**
 * The source that an element inserted into a table cell comes from (TableModelOps.insertElement):
 * the sheet record or the document that holds the table.
 */
public interface ElementSource {
}
