package emo.simpletext.util;

import emo.api.grid.FloatTable;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.simpletext.table.TableHelper;

/**
 * Objects that a document keeps for its elements outside the text, found from the element.
 */
public final class ObjectLookup {

    private ObjectLookup() {
    }

    /**
     * The float table of a linked-range paragraph (view type 24): the range value that the paste
     * link stored in slot 86 of the document's aux sheet, under the link id that its text carries
     * as the target attribute; null when the paragraph has none.
     */
    public static FloatTable getFloatTable(Document2 doc, Paragraph element) {
        // choice: TableHelper.getLinkedViewport reads that slot back (target of the paragraph's first
        // leaf -> aux 86), as LinkRangeHandler.createLinkRangeValueEdit and PasteLinkRange.applyTarget
        // write it; a linked range's SheetViewport is its FloatTable
        return TableHelper.getLinkedViewport(doc, element);
    }
}
