package app.wp.control;

import emo.commonkit.font.FontNameUtil;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;

/**
 * Static helpers of the word processor's status control: the section and story kind at an
 * offset, the component kinds it tells apart, and the font name a character shows in.
 */
final class WPControlHelper {

    private WPControlHelper() {
    }

    /** The section element (paragraph of sections) that holds offset in the word's document. */
    static Paragraph getParagraphAt(STWord word, long offset) {
        return word.getDocument().getSection(offset);
    }

    /**
     * The story kind of a model offset (its area, offset >> 60): 0 main text, 1 and 2 headers and
     * footers, 3 footnotes, 4 endnotes, 5 text boxes.
     */
    static int getObjectTypeValue(long offset) {
        return ControlUtil.getAreaType(offset);
    }

    /**
     * Whether the first length characters of the leaf end with a paragraph mark, so the scanned
     * part of the leaf closes its paragraph.
     */
    static boolean isMarkupLeaf(Paragraph leaf, int length) {
        String text = leaf == null ? null : leaf.getText();
        if (text == null || length <= 0 || length > text.length()) {
            return false;
        }
        char last = text.charAt(length - 1);
        return last == '\n' || last == '\r';
    }

    /** Whether offset lies in the text of a comment being edited in the word. */
    static boolean isCommentContext(STWord word, long offset) {
        return ContentTypeUtil.isInComment(word.getDocument(), offset);
    }

    /** Text components whose selection the status control reads as text: the document texts. */
    static boolean isEditComponent(int type) {
        return ContentTypeUtil.isWPType(type);
    }

    /** Table and frame text inside a document (component types 15 to 18). */
    static boolean isTableComponentType(int type) {
        return type >= 15 && type <= 18;
    }

    /** Text of slide objects in the presentation (placeholders, outline, notes, master). */
    static boolean isObjectComponentType(int type) {
        return ContentTypeUtil.isPresentationType(type);
    }

    /**
     * The font name character ch shows in: the complex-script name for complex scripts, the
     * East Asian name for East Asian characters, else the Latin name.
     */
    static String selectFontName(Document2 doc, char ch, short[] att, short[] attParent, boolean hasLink,
            String latinName, String asiaName, String complexName) {
        if (FontNameUtil.isComplexScript(ch)) {
            return complexName;
        }
        if (FontNameUtil.isAsianChar(ch)) {
            return asiaName;
        }
        return latinName;
    }

    /** Whether text is only a line or paragraph break (one CR or LF). */
    static boolean isLineBreakOnly(char[] text) {
        return text != null && text.length == 1 && (text[0] == '\r' || text[0] == '\n');
    }
}
