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
}
