package app.wp.control;

import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.simpletext.control.STWord;

/**
 * Static helpers the word controls use when they apply attributes: the bounds of the paragraph
 * and of the area around an offset.
 */
public class AttrApplier {

    private AttrApplier() {
    }

    /** Start offset of the paragraph holding offset; offset itself when there is none. */
    public static long getParagraphStart(Document2 doc, long offset) {
        Paragraph para = doc.getParagraph(offset);
        return para == null ? offset : para.getStartOffset(doc);
    }

    /** End offset (exclusive) of the paragraph holding offset; offset itself when there is none. */
    public static long getParagraphEnd(Document2 doc, long offset) {
        Paragraph para = doc.getParagraph(offset);
        return para == null ? offset : para.getEndOffset(doc);
    }

    /** Start offset of the area (main text, header, text box ...) holding offset. */
    public static long getAreaStart(Document2 doc, long offset) {
        return doc.getAreaStartOffset(offset);
    }

    /** End offset of the area (main text, header, text box ...) holding offset. */
    public static long getAreaEnd(Document2 doc, long offset) {
        return doc.getAreaEndOffset(offset);
    }

    /** Start of the word (in the text's word breaks) that holds offset. */
    public static long getWordStartOffset(STWord word, long offset) {
        return emo.wp.model.WpTextUtils.getWordStart(word, offset);
    }

    /**
     * After attributes were applied: drops the input attributes held for the selection and reads
     * them again at the caret.
     */
    public static void refreshAttributes(STWord word) {
        emo.simpletext.control.InputAttributeManager manager = word.getInputAttrManager();
        if (manager != null) {
            manager.reset();
            manager.refresh();
        }
    }

    /** Reads the input attributes at the caret again. */
    public static void updateInputAttributes(STWord word) {
        emo.simpletext.control.InputAttributeManager manager = word.getInputAttrManager();
        if (manager != null) {
            manager.update();
        }
    }

    /** After an edit: the input attributes are read again and the word is redrawn. */
    public static void refreshAfterEdit(STWord word) {
        refreshAttributes(word);
        word.postInvalidate();
    }

    /** Whether protection lets the word edit at offset. */
    public static boolean isEditAllowed(long offset, STWord word) {
        return ProtectionUtil.canEditAt(word, offset);
    }

    /** Whether protection lets the word edit at offset (isEditAllowed). */
    public static boolean checkEditable(long offset, STWord word) {
        return isEditAllowed(offset, word);
    }

    /** Whether protection lets the word edit at offset (isEditAllowed). */
    public static boolean canEditAt(long offset, STWord word) {
        return isEditAllowed(offset, word);
    }

    /** Redraws the word after an edit, with the input attributes read again. */
    public static void refreshView(STWord word) {
        refreshAfterEdit(word);
    }

    /** Redraws the word and its views after an edit (refreshView). */
    public static void refreshViews(STWord word) {
        refreshView(word);
    }

    /**
     * The paragraph that holds offset; with nearest, an offset that no paragraph holds (the end
     * of the text) gives the paragraph before it.
     */
    public static Paragraph getParagraph(STWord word, long offset, boolean nearest) {
        Document2 doc = word.getDocument();
        Paragraph para = doc.getParagraph(offset);
        if (para == null && nearest && offset > 0) {
            para = doc.getParagraph(offset - 1);
        }
        return para;
    }

    /** Whether the document tracks changes, so caret moves reset the format-tracking state. */
    public static boolean hasTrackState(Document2 doc) {
        return doc != null && doc.isTrackRevisions();
    }
}
