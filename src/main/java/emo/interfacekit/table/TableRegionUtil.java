package emo.interfacekit.table;

import emo.doc.model.Document2;
import emo.table.control.TableControlUtil;

/**
 * Table region tests by offset, in the forms the link-range helper calls; the searches are
 * TableControlUtil's and TableUtils'.
 */
public class TableRegionUtil {

    /** Whether pos lies in a table of doc (see TableControlUtil.isInTable). */
    public static boolean isInTable(Document2 doc, long pos) {
        return TableControlUtil.isInTable(doc, pos);
    }

    /**
     * Whether offset sits on the boundary between two table regions, that is on a cell's end mark
     * (a choice: the callers step off such an offset, back into the cell or on into the next).
     */
    public static boolean isRegionBoundary(long offset, Document2 doc) {
        return TableUtils.isCellMarker(offset, doc);
    }
}
