package emo.wp.funcs.list;

import emo.doc.model.Document2;
import emo.i.i.document.DocumentHolder;

/**
 * Static helpers of bullets and numbering (lists).
 */
public class BNUtility {

    private BNUtility() {
    }

    /**
     * Whether the content type is one of the presentation's text kinds (8, 9, 10, 11, 14), whose
     * lists are handled by PListHandler.
     */
    public static boolean isInPG(int contentType) {
        switch (contentType) {
            case 8:
            case 9:
            case 10:
            case 11:
            case 14:
                return true;
            default:
                return false;
        }
    }

    /** Whether the offset lies in the text object (text box) area, 5L << 60. */
    public static boolean isTextObject(long offset) {
        return (offset >> 60) == 5;
    }

    /**
     * Stops (true) or restarts (false) the renumbering of the document's lists while its text
     * changes.
     */
    public static void setForbidListUpdate(Document2 doc, boolean forbid) {
        ListHandler handler = getListHandler(doc);
        if (handler != null) {
            handler.forbidListUpdate = forbid;
        }
    }

    /**
     * Stops (true) or restarts (false) the change events the document's list handler fires when
     * it renumbers paragraphs.
     */
    public static void setForbidListFireEvent(Document2 doc, boolean forbid) {
        ListHandler handler = getListHandler(doc);
        if (handler != null) {
            handler.isForbidFireEvent = forbid;
        }
    }

    private static ListHandler getListHandler(Document2 doc) {
        if (doc == null) {
            return null;
        }
        DocumentHolder holder = doc.getHandler(5);
        return holder instanceof ListHandler ? (ListHandler) holder : null;
    }

    /**
     * The level (0 to 8) of the list listIndex of the document: the style kept in the document's
     * aux sheet at table level + 53, row listIndex; null for no such list or level.
     */
    public static emo.simpletext.style.TextStyle getSysListLevel(Document2 doc, int listIndex, byte level) {
        if (doc == null || listIndex < 0 || level < 0 || level > 8) {
            return null;
        }
        Object entry = emo.wp.model.AuxSheetUtil.getEntry(doc.getAuxSheet(), level + 53, listIndex);
        return entry instanceof emo.simpletext.style.TextStyle ? (emo.simpletext.style.TextStyle) entry : null;
    }

    /** The special (first line) indent of a list level, in points; 0 without the level. */
    public static float getListSpecialIndent(Document2 doc, int listIndex, byte level) {
        emo.simpletext.style.TextStyle style = getSysListLevel(doc, listIndex, level);
        return style == null ? 0.0F : style.getFirstLineIndentValue();
    }

    /** The left indent of a list level, in points; 0 without the level. */
    public static float getListLeftIndent(Document2 doc, int listIndex, byte level) {
        emo.simpletext.style.TextStyle style = getSysListLevel(doc, listIndex, level);
        return style == null ? 0.0F : style.getLeftIndentValue();
    }
}
