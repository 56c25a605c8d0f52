package app.table.action;

import emo.simpletext.control.TextViewState;

/**
 * State of a toolbar item: visible, enabled, checked, and a label.
 */
public interface ToolbarState extends Disposable{


    boolean isActive();

    @Override
    void dispose();

    DocumentListener getListener();

    TextViewState getState();

    boolean isVisible();

    ViewVisibility getAltVisibility();

    ViewVisibility getVisibility();

    void setOffset(long offset);

    void setType(int type);

    void clearState();

    void setTitle(String title);

    void setChecked(boolean check);

    void setEnabled(boolean t);

    void setVisible(boolean t);

    void setLabel(String label);

    void setExpanded(boolean t);

    void setSelected(boolean selected);

    void refresh();

    void update();

    void open();

    void close();

    void apply();

    void save();

    // ---- The ruler and scroll-bar manager of a word (app.wp.control.WordScrollManager).
    emo.simpletext.control.TextViewState getScrollState();
    void setScrollPosition(int position);
    void moveCaret(long offset);
    void initScrollBars(String s);
    void activate(boolean active);
    ViewVisibility getHorizontalBar();
    void setWordText(String text);
    void updateScroll(boolean enabled);
    ViewVisibility getVerticalBar();
    void setBarsActive(boolean barsActive);
    DocumentListener getScrollListener();
    void setEventPending(boolean eventPending);
    void scheduleEvent();
    void setLocked(boolean locked);
    void refreshScroll();
    void showHorizontalBar();
    void hideHorizontalBar();
    void showVerticalBar();
    void hideVerticalBar();
    boolean isBarsActive();
    boolean isEventPending();
    void dismissBars();

    /** Asks for the rulers to be brought up to date on the word's next timer tick. */
    default void fireRulerEvent() {
        scheduleEvent();
    }

    /** Brings the rulers up to date now. */
    default void fireRulerEventImmediately() {
        refreshScroll();
    }

    /** Shows a short message to the user over the word (for example why an edit is refused). */
    void showMessage(String message);

    /** Enables the ruler controller while the bars are active, and tells the listener (updateScroll). */
    default void updateScroll() {
        updateScroll(isBarsActive());
    }

    /** Brings the rulers up to date now (refreshScroll). */
    default void refreshRuler() {
        refreshScroll();
    }

    /** Takes the rulers off the word (dismissBars). */
    default void hideRuler() {
        dismissBars();
    }
    /** Same as setLocked: held while the caret scrolls the word, as WPCaretControl does. */
    default void setCaretScrolling(boolean scrolling) {
        setLocked(scrolling);
    }

    /** Keeps the state of the word's background spelling and grammar check (EngSpGmChecker CHECKER_*). */
    void setState(int state);

    /** Keeps which corner of the rulers' frame the word shows (a corner key such as "UPPER_LEFT_CORNER"). */
    void setCorner(String corner);
}
