package app.wp.control;

import emo.doc.model.Document2;
import emo.interfacekit.table.TableUtils;

/**
 * Checks that the word views run before they handle a document change.
 */
public final class ControlKit {

    private ControlKit() {
    }

    /**
     * Whether a change of doc may touch the structure of a table: the document holds at least one
     * table, so the table views are asked to update before the paragraph views.
     */
    public static boolean b(Document2 doc) {
        // choice: b is the document's table check that gates TableUtils2's table-change test
        return doc != null && TableUtils.hasTables(doc);
    }
}
