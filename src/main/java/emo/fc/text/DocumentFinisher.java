package emo.fc.text;

import emo.fc.para.CellUtil;
import emo.simpletext.segment.TextSegment;
import emo.wp.model.WPDocument;

import java.util.Vector;

/**
 * The last text step of an import: the field segments collected while the text was built are put
 * in document order and linked to their neighbours, as the other importers do at their end
 * (CellUtil.sortAndLinkElements in the UOF and HTML loaders).
 */
public class DocumentFinisher {

    private DocumentFinisher() {
    }

    /**
     * Sorts the field segments by their start offset in document and links each to the next and
     * previous one. A null or single-element list is left as it is.
     */
    public static void finish(Vector<TextSegment> fields, WPDocument document) {
        CellUtil.sortAndLinkElements(fields, document);
    }
}
