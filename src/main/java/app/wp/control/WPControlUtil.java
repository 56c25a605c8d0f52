package app.wp.control;

import emo.doc.model.Paragraph;
import emo.main.ApplicationPane;
import emo.main.MainApp;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;

/**
 * Word-processor helpers that the object layers (linked tables, the main frame) call without
 * holding the word processor itself.
 */
public class WPControlUtil {

    /**
     * The editor that typing goes to: the editor of the word processor when it is the active pane,
     * else the word that has the input focus (a sheet cell editor); null when there is none.
     */
    public static STWord getActiveEditor() {
        MainApp app = MainApp.getInstance();
        if (app == null) {
            return null;
        }
        ApplicationPane pane = app.getApplicationPane();
        if (pane instanceof WordProcessor) {
            return ((WordProcessor) pane).getEditor();
        }
        return ContentTypeUtil.getActiveWord();
    }

    /**
     * After a table edited in place wrote its bounds back to its paragraph at tableOffset, the
     * input attributes are read again and the word is redrawn with the new table.
     */
    public static void refreshTableEdit(STWord word, long tableOffset) {
        if (word == null) {
            return;
        }
        Paragraph para = word.getDocument().getParagraph(tableOffset);
        if (para == null) {
            return;
        }
        AttrApplier.refreshAfterEdit(word);
        word.repaint();
    }
}
