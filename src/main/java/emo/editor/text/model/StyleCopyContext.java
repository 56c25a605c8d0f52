package emo.editor.text.model;

import app.doors.DoorsDocument;
import emo.wp.model.SheetNode;

import java.util.ArrayList;

/**
 * The state kept while paragraph styles are copied from one document to another
 * (TextUtils2.copyParagraphStyles): the source style and list ids already copied, each with the id
 * it got in the target document at the same position of the matching target list. It is a copy
 * context (SheetNode) of the target document, as the list copy (copyStyleForPG) takes one; the four
 * lists are the node's style and list maps that PModelUtil.pasteParaStyleForPG reads back.
 */
public class StyleCopyContext extends SheetNode {

    public StyleCopyContext(DoorsDocument target) {
        super(target);
    }

    /** Keeps the based style of the range's last paragraph, when the source document defines it. */
    public void setCurrentStyle(int style) {
        setType(style); // the node's type, as ParagraphLayout.applyEndOfRangeStyle sets it on the proxy
    }

    /** The based-style ids of the source document already copied (getIdsO). */
    public ArrayList<Integer> getSourceStyles() {
        return getIdsO();
    }

    /** The style ids in the target document, in the order of getSourceStyles (getIdsP). */
    public ArrayList<Integer> getTargetStyles() {
        return getIdsP();
    }

    /** The list ids of the source document already met (getIdsQ). */
    public ArrayList<Integer> getSourceLists() {
        return getIdsQ();
    }

    /** The list ids in the target document, in the order of getSourceLists (getIdsR). */
    public ArrayList<Integer> getTargetLists() {
        return getIdsR();
    }
}
