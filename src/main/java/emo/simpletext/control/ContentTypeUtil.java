package emo.simpletext.control;

import app.table.action.WordViewRegistry;
import app.wp.control.WPManager;
import app.wp.control.WordProcessor;
import emo.doc.model.Document2;
import emo.main.MainApp;

/**
 * Static access to the word-view registry, the active word and the content type of documents and
 * offsets, shared by the word processor, the sheet cell editor and the slide text.
 */
public class ContentTypeUtil {

    /** Bits of a model offset that name its area (main text, header/footer, note, text box...). */
    public static final long AREA_MASK = 0xF000000000000000L;

    /** Action id under which MainApp answers the word that has the input focus. */
    private static final int ACTIVE_WORD_ACTION = 570;

    private ContentTypeUtil() {
    }

    /** The registry that ties each word to its document and root view. */
    public static WordViewRegistry getManager() {
        return WPManager.getManager3();
    }

    public static WordViewRegistry getInstance() {
        return getManager();
    }

    public static WordViewRegistry getRegistry() {
        return getManager();
    }

    public static WordViewRegistry getWordManager() {
        return getManager();
    }

    public static WordViewRegistry getViewRegistry() {
        return getManager();
    }

    public static WordViewRegistry getViewManager() {
        return getManager();
    }

    /**
     * The word that has the input focus: the sheet cell editor's word when a cell is edited, else
     * the word processor's active word; null when there is none.
     */
    public static STWord getActiveWord() {
        MainApp app = MainApp.getInstance();
        if (app == null) {
            return null;
        }
        Object word = app.getActionValue(ACTIVE_WORD_ACTION);
        return word instanceof STWord ? (STWord) word : null;
    }

    public static STWord getCurrentWord() {
        return getActiveWord();
    }

    public static STWord getSelectedWord() {
        return getActiveWord();
    }

    /** The word processor that shows the word, or null when the word is not in one. */
    public static WordProcessor getProcessor(STWord word) {
        MainApp app = MainApp.getInstance();
        if (word == null || app == null) {
            return null;
        }
        WordProcessor wp = app.getWordProcessor();
        if (wp != null && (wp.getEditor() == word || wp.getActiveWord() == word)) {
            return wp;
        }
        return null;
    }

    /** The main-document word of the processor that shows the word; the word itself otherwise. */
    public static STWord getMainWord(STWord word) {
        WordProcessor wp = getProcessor(word);
        if (wp != null && wp.getEditor() != null) {
            return wp.getEditor();
        }
        return word;
    }

    /** The content type of the document, or -1 when there is no document. */
    public static int getContentType(Document2 doc) {
        return doc == null ? -1 : doc.getContentType();
    }

    /** The area bits of a model offset. */
    public static long getAreaType(long offset) {
        return offset & AREA_MASK;
    }

    /**
     * Replaces start..end of the word's document with text, with the word's input attributes.
     * With undoable the change is one undo step; with adjustDot the caret ends after the text.
     */
    public static void insertText(String text, STWord word, boolean undoable, boolean adjustDot, long start,
            long end, boolean keepSelection) {
        if (word == null || word.getDocument() == null) {
            return;
        }
        long[] selection = keepSelection ? word.getSelectionArray2() : null;
        if (undoable) {
            word.initActiveCompoundEdit();
        }
        word.replaceSelection(text, start, end, word.getInputAttributes());
        if (undoable) {
            word.fireUndoableEditUpdate("Typing");
        }
        if (selection != null) {
            word.select(selection[0], selection[1]);
        } else if (!adjustDot && word.getCaret() != null) {
            word.getCaret().moveTo(start, false);
        }
    }
}
