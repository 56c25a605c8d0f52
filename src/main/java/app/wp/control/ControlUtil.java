package app.wp.control;

import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;

/**
 * Static helpers of the word controls. A model offset carries its area in the top bits: area i
 * starts at offset i << 60 (0 the main text, 1 and 2 headers and footers, 5 text boxes).
 */
public class ControlUtil {

    private ControlUtil() {
    }

    /** The area index of a model offset, offset >> 60. */
    public static int getAreaType(long offset) {
        return (int) (offset >> 60);
    }

    public static int getOffsetType(long offset) {
        return getAreaType(offset);
    }

    public static int getPositionType(long offset) {
        return getAreaType(offset);
    }

    public static int getAreaKind(long offset) {
        return getAreaType(offset);
    }

    public static int getOffsetKind(long offset) {
        return getAreaType(offset);
    }

    public static int getArea(long offset) {
        return getAreaType(offset);
    }

    public static int getEditArea(long offset) {
        return getAreaType(offset);
    }

    public static int getAreaIndex(long offset) {
        return getAreaType(offset);
    }

    public static int getOffsetArea(long offset) {
        return getAreaType(offset);
    }

    public static int getPositionArea(long offset) {
        return getAreaType(offset);
    }

    public static int getRootType(long offset) {
        return getAreaType(offset);
    }

    public static int getViewType(long offset) {
        return getAreaType(offset);
    }

    public static int getElementType(long offset) {
        return getAreaType(offset);
    }

    public static int getRegion(long offset) {
        return getAreaType(offset);
    }

    public static int getPaneIndex(long offset) {
        return getAreaType(offset);
    }

    public static int getAnchorType(long offset) {
        return getAreaType(offset);
    }

    public static int getTextType(long offset) {
        return getAreaType(offset);
    }

    public static int getCellType(long offset) {
        return getAreaType(offset);
    }

    public static int getFlowType(long offset) {
        return getAreaType(offset);
    }

    public static long getZoneType(long offset) {
        return getAreaType(offset);
    }

    /** Whether the offset lies in the text box area (5). */
    public static boolean isBoxOffset(long offset) {
        return getAreaType(offset) == 5;
    }

    /** The main-document word of the word that has the input focus, or null. */
    public static STWord getMainWord() {
        STWord word = ContentTypeUtil.getActiveWord();
        return word == null ? null : ContentTypeUtil.getMainWord(word);
    }

    /**
     * Replaces the word's selection with text, as one undo step when undoable; with adjustDot the
     * caret ends after the text, else at the start of the selection.
     */
    public static void insertText(String text, STWord word, boolean undoable, boolean adjustDot) {
        if (word == null) {
            return;
        }
        long start = word.getSelectionStart();
        long end = word.getSelectionEnd();
        ContentTypeUtil.insertText(text, word, undoable, adjustDot, Math.min(start, end),
                Math.max(start, end), false);
    }

    public static void insertText(String text, STWord word, boolean undoable) {
        insertText(text, word, undoable, true);
    }

    /** Inserts text over the selection without an undo step of its own (the caller makes it). */
    public static void insertText(String text, STWord word) {
        insertText(text, word, false, true);
    }

    /** Whether the word's selection is empty (start equals end). */
    public static boolean hasNoSelection(STWord word) {
        return word.getSelectionStart() == word.getSelectionEnd();
    }

    /** The shared Chinese word segmenter, made on first use by emo.commonkit.segment.Segmenter. */
    public static emo.commonkit.segment2.Segmenter segmenter;

    // ---- component types, under the names the callers use

    public static boolean isShapeType(int type) {
        return ContentTypeUtil.isShapeType(type);
    }

    public static boolean isTextType(int type) {
        return ContentTypeUtil.isTextType(type);
    }

    public static boolean isTextComponent(int type) {
        return ContentTypeUtil.isTextComponent(type);
    }

    public static boolean isPresentationType(int type) {
        return ContentTypeUtil.isPresentationType(type);
    }

    /** Whether the offset lies in the text of a comment (the comment story, 2L << 60). */
    public static boolean isInComment(int componentType, long offset) {
        return (offset & 0xF000000000000000L) == 2L << 60;
    }

    // ---- selection

    /** Selects [start, end] in the word (the caret at end). */
    public static void setSelection(STWord word, long start, long end, boolean scroll) {
        word.getCaret().setDot(start, false);
        if (end != start) {
            word.getCaret().moveDot(end);
        }
    }

    public static void selectRange(STWord word, long start, long end, boolean scroll) {
        setSelection(word, start, end, scroll);
    }

    /** The document offset that the object is anchored at. */
    public static long getObjectOffset(STWord word, emo.editor.control.EditableObject obj) {
        return emo.wp.funcs.wpshape.WPShapeUtil.getShapeOffset(word.getDocument(), obj);
    }

    public static long getEditObjectOffset(STWord word, emo.editor.control.EditableObject obj) {
        return getObjectOffset(word, obj);
    }

    // ---- selected objects

    /** Whether any of the objects is a text box. */
    public static boolean containsTextObjects(emo.editor.control.EditableObject[] objs) {
        if (objs == null) {
            return false;
        }
        for (emo.editor.control.EditableObject o : objs) {
            if (o != null && o.isTextBox()) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasTextShapes(emo.editor.control.EditableObject[] objs) {
        return containsTextObjects(objs);
    }

    public static boolean hasTextObjectSelection(emo.editor.control.EditableObject[] objs) {
        return containsTextObjects(objs);
    }

    public static boolean isTextObjectSelected(emo.editor.control.EditableObject[] objs) {
        return containsTextObjects(objs);
    }
}
