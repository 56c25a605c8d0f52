package emo.interfacekit.table;

import app.table.model.TableModel;
import emo.doc.model.Document2;

/**
 * Finds the tables of a document by offset, in the forms the table controller calls; the search
 * itself is TableUtils'.
 */
public class TableLookup {

    /** The innermost table holding offset, or null. */
    public static TableModel getTable(long offset, Document2 doc) {
        return TableUtils.getTableContaining(offset, doc);
    }

    /** The outermost table holding offset, or null. */
    public static TableModel getOuterTable(long offset, Document2 doc) {
        return TableUtils.findTableAtOffset(offset, doc);
    }

    public static TableModel findTable(Document2 doc, long offset) {
        return TableUtils.findTableForOffset(doc, offset);
    }

    public static boolean hasTable(Document2 doc) {
        return TableUtils.hasTables(doc);
    }

    /** Whether two adjacent tables may be joined into one. */
    public static boolean canMerge(TableModel table, TableModel lastTable) {
        return TableUtils.isSameTableAttrs(table, lastTable);
    }

    /** Fits the table's columns into the available width. */
    public static void fitWidth(TableModel table, float availableWidth) {
        TableUtils.fitTableWidth(table, availableWidth);
    }

    /** The name at index in a table of names; an index outside it gives the first name. */
    public static String valueAt(String[] names, int index) {
        return index >= 0 && index < names.length ? names[index] : names[0];
    }
}
