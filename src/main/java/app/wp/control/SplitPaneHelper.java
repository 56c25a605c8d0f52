package app.wp.control;

import app.table.action.EditorState;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;

/**
 * Helpers of a word window split into a top and a bottom pane, each with its own STWord.
 */
public final class SplitPaneHelper {

    private SplitPaneHelper() {
    }

    /**
     * Switches from the active pane, current, to the other pane of the split window: the other
     * word takes the focus and with it the caret (CaretControl.onFocusChange). Nothing happens
     * when the window is not split.
     */
    public static void switchSplitPaneWord(STWord current) {
        if (current == null) {
            return;
        }
        EditorState state = ContentTypeUtil.getEditorState(current);
        if (state == null || state.isOneComponent()) {
            return;
        }
        STWord other = current == state.getTopWord() ? state.getBottomWord() : state.getTopWord();
        if (other != null && other != current) {
            other.requestFocus();
        }
    }
}
