package emo.editor.text.model;

import java.util.ArrayList;

/**
 * The state kept while paragraph styles are copied from one document to another
 * (TextUtils2.copyParagraphStyles): the source style and list ids already copied, each with the id
 * it got in the target document at the same position of the matching target list.
 */
public class StyleCopyContext {
    private final ArrayList<Integer> sourceStyles = new ArrayList<Integer>();
    private final ArrayList<Integer> targetStyles = new ArrayList<Integer>();
    private final ArrayList<Integer> sourceLists = new ArrayList<Integer>();
    private final ArrayList<Integer> targetLists = new ArrayList<Integer>();

    /** The based-style ids of the source document already copied. */
    public ArrayList<Integer> getSourceStyles() {
        return sourceStyles;
    }

    /** The style ids in the target document, in the order of getSourceStyles. */
    public ArrayList<Integer> getTargetStyles() {
        return targetStyles;
    }

    /** The list ids of the source document already met. */
    public ArrayList<Integer> getSourceLists() {
        return sourceLists;
    }

    /** The list ids in the target document, in the order of getSourceLists. */
    public ArrayList<Integer> getTargetLists() {
        return targetLists;
    }
}
