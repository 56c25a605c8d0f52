package app.wp.control;

import emo.doc.model.Document2;
import emo.simpletext.control.STWord;
import emo.wp.funcs.adjustWidth.AWHandler;

/**
 * Keeps a word's adjust-width state in step with its caret: the adjust-width area (the run of
 * text fitted to a fixed width, kept by the document's AWHandler) that holds the selection. The
 * caret listener refreshes it, the clear-format action updates it for the whole selection, and
 * drawing code pauses it while a text object is painted elsewhere.
 */
public class AWManager {

    private STWord word;

    private boolean active = true;

    private boolean layoutPaused;

    /** The adjust-width area {start, end} holding the selection, or null. */
    private long[] currentArea;

    private AWManager(STWord word) {
        this.word = word;
    }

    /** Makes the manager of word. */
    public static AWManager create(STWord word) {
        return new AWManager(word);
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isLayoutPaused() {
        return layoutPaused;
    }

    public void setLayoutPaused(boolean paused) {
        this.layoutPaused = paused;
    }

    /** The adjust-width area {start, end} found at the last refresh, or null. */
    public long[] getCurrentArea() {
        return currentArea;
    }

    private AWHandler getHandler() {
        Document2 doc = word == null ? null : word.getDocument();
        if (doc == null) {
            return null;
        }
        Object handler = doc.getHandler(21);
        return handler instanceof AWHandler ? (AWHandler) handler : null;
    }

    /** Reads the adjust-width area at the selection again. */
    public void refresh() {
        if (!active || layoutPaused) {
            return;
        }
        AWHandler handler = getHandler();
        if (handler == null) {
            currentArea = null;
            return;
        }
        currentArea = handler.findAdjustWidhtArea(word.getSelectionStart(), word.getSelectionEnd(), false);
    }

    /**
     * Reads the areas of every selected range again (after attributes changed): the area of the
     * first range that lies in one becomes current, and the word shows the new state.
     */
    public void updateAll() {
        if (!active || layoutPaused) {
            return;
        }
        AWHandler handler = getHandler();
        long[] ranges = word.getSelectionArray();
        currentArea = null;
        if (handler != null && ranges != null) {
            for (int i = 2; i + 1 < ranges.length && currentArea == null; i += 2) {
                currentArea = handler.findAdjustWidhtArea(ranges[i], ranges[i + 1], false);
            }
        }
        word.fireStatusEvent();
    }

    /** Forgets the area found last (the word stopped editing). */
    public void reset() {
        currentArea = null;
    }

    /** Lets go of the word. */
    public void dispose() {
        currentArea = null;
        word = null;
    }
}
