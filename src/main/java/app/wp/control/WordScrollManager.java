/*
 * Serves the ToolbarState contract for a word view by driving two ruler views and a RulerControl.
 * The constructor links the controller and a RulerInfo to each other. Ruler views are built lazily
 * from that RulerInfo by initScrollBars or the show methods, and refreshScroll resets the
 * controller and hands its RulerInfo to the rulers under the document's read lock. Status calls
 * write into the controller and pass it to scrollListener only while that listener is non-null.
 * The lower block maps ToolbarState's item names onto these members, so open shows the horizontal
 * ruler and update schedules an event.
 */
package app.wp.control;

import android.view.View;

import app.table.action.DocumentListener;
import app.table.action.EditorControl;
import app.table.action.ToolbarState;
import app.table.action.ViewVisibility;
import emo.doc.model.Document2;
import emo.simpletext.control.STWord;
import emo.simpletext.control.TextViewState;
import emo.wp.layout.ParaView;
import emo.wp.layout.ViewUtil;
import emo.wp.ruler.RulerInfo;
import emo.wp.ruler.RulerView;
import emo.wp.ruler.RulerView2;

public class WordScrollManager implements ToolbarState {
    /**
     * Shared with the controller and the ruler views; released and cleared in dispose.
     */
    private RulerInfo scroller;
    /**
     * Paragraph view last found for the caret. moveCaret keeps it while the caret offset stays
     * strictly inside its range.
     */
    private ParaView pendingElement;
    private STWord word;
    private View view;
    private ViewVisibility horizontalBar;
    private ViewVisibility verticalBar;
    private DocumentListener scrollListener;
    private RulerControl controller;
    /**
     * Set by scheduleEvent and read back through isEventPending and isVisible.
     */
    private boolean eventPending;
    private boolean barsActive;
    /**
     * Written through setLocked and setExpanded.
     */
    private boolean locked;

    public WordScrollManager(final STWord stWord) {
        this.word = stWord;
        this.controller = new RulerControl(this.word);
        // The controller gets the RulerInfo as its ruler state, and the RulerInfo gets the
        // controller as its data holder, so each can reach the other.
        this.controller.setRulerState(this.scroller = new RulerInfo());
        this.scroller.setDataHolder(this.controller);
    }

    @Override
    public TextViewState getScrollState() {
        return this.getController();
    }

    @Override
    public void setScrollPosition(final int position) {
        if (this.scrollListener != null) {
            this.controller.setPageIndex(position); // choice: the scroll position is shown as the page index of the status state
            this.scrollListener.setState(this.controller);
        }
    }

    /**
     * Looks the view up again when none is cached or the cached one has lost its element, and
     * returns without scheduling an event if that lookup finds nothing.
     */
    @Override
    public void moveCaret(final long offset) {
        final Document2 document = this.word.getDocument();
        final EditorControl caret = this.word.getCaret();
        if (this.pendingElement == null || this.pendingElement.getElement() == null) {
            this.pendingElement = ViewUtil.getViewAt(this.word, offset, caret.getBias());
            if (this.pendingElement == null) {
                return;
            }
        }
        else {
            // A cached view is kept, with no event, when its start is negative, when its start has
            // no root, or when the offset lies strictly inside it. For a view spanning 100 to 180,
            // offset 150 returns at once, while 100 or 180 leads to a new lookup and an event.
            if (this.pendingElement.getStartOffset(document) < 0L) {
                return;
            }
            if (this.word.getDocument().getRoot(this.pendingElement.getStartOffset(document)) == null || (offset > this.pendingElement.getStartOffset(document) && offset < this.pendingElement.getEndOffset(document))) {
                return;
            }
            this.pendingElement = ViewUtil.getViewAt(this.word, offset, caret.getBias());
        }
        this.scheduleEvent();
    }

    /**
     * Builds both rulers and the RulerView2 wrapper only while view is null, reusing any ruler
     * that already exists. Unlike showHorizontalBar and showVerticalBar, it does not register the
     * rulers as scroll listeners.
     */
    @Override
    public void initScrollBars(final String s) {
        if (this.view == null) {
            if (this.horizontalBar == null) {
                this.horizontalBar = new RulerView(this.word.getContext(), 0, this.getController().getRulerState());
            }
            if (this.verticalBar == null) {
                this.verticalBar = new RulerView(this.word.getContext(), 1, this.getController().getRulerState());
            }
            this.view = new RulerView2((RulerView)this.horizontalBar, (RulerView)this.verticalBar);
        }
    }

    @Override
    public void activate(final boolean active) {
        this.barsActive = true;
    }

    @Override
    public ViewVisibility getHorizontalBar() {
        return this.horizontalBar;
    }

    /**
     * Also switches the controller to view mode 1 before handing it to the listener.
     */
    @Override
    public void setWordText(final String text) {
        if (this.scrollListener != null) {
            this.controller.setCustomLabel(text); // choice: the word text is the custom label of the status state
            this.controller.setViewMode(1);
            this.scrollListener.setState(this.controller);
        }
    }

    @Override
    public void updateScroll(final boolean enabled) {
        if (!this.word.isActive()) {
            return;
        }
        if (this.word == null) {
            return;
        }
        final Document2 document = this.word.getDocument();
        if (document == null) {
            return;
        }
        // The read lock holds the document still while the controller updates its status, and
        // finally releases it even if the update throws.
        document.readLock();
        try {
            if (enabled) {
                this.controller.updateStatus(true); // choice: the ruler's enabled state is its updateStatus
            }
            else {
                this.controller.updateStatus(false);
            }
            if (this.scrollListener != null) {
                this.scrollListener.setState(this.controller);
            }
        }
        finally {
            document.readUnlock();
        }
    }

    @Override
    public ViewVisibility getVerticalBar() {
        return this.verticalBar;
    }

    @Override
    public void setBarsActive(final boolean barsActive) {
        this.barsActive = barsActive;
    }

    @Override
    public DocumentListener getScrollListener() {
        return this.scrollListener;
    }

    @Override
    public void setEventPending(final boolean eventPending) {
        this.eventPending = eventPending;
    }

    /**
     * Listeners are removed first, since that needs word. Every reference is then dropped, and the
     * controller and RulerInfo are released only if they are still present.
     */
    @Override
    public void dispose() {
        this.word.removeOnWordScrollChangedListener((RulerView)this.horizontalBar);
        this.word.removeOnWordScrollChangedListener((RulerView)this.verticalBar);
        this.word = null;
        final ViewVisibility viewVisibility = null;
        this.verticalBar = viewVisibility;
        this.horizontalBar = viewVisibility;
        this.view = null;
        this.scrollListener = null;
        if (this.controller != null) {
            this.controller.release();
            this.controller = null;
        }
        if (this.scroller != null) {
            this.scroller.release();
            this.scroller = null;
        }
    }

    @Override
    public void scheduleEvent() {
        // Marks an event as pending and starts the word's event timer; moveCaret calls this after
        // a new view lookup.
        this.eventPending = true;
        this.word.startEventTimer();
    }

    @Override
    public void setLocked(final boolean locked) {
        this.locked = locked;
    }

    /**
     * Continues only when word has a parent and at least one existing ruler is shown. The three
     * early returns cover no rulers, a single hidden ruler, and two hidden rulers.
     */
    @Override
    public void refreshScroll() {
        if (this.word.getParent() == null) {
            return;
        }
        if (this.horizontalBar == null && this.verticalBar == null) {
            return;
        }
        if ((this.horizontalBar == null && this.verticalBar != null && !this.verticalBar.isShown()) || (this.verticalBar == null && this.horizontalBar != null && !this.horizontalBar.isShown())) {
            return;
        }
        if ((this.horizontalBar != null && !this.horizontalBar.isShown()) && (this.verticalBar != null && !this.verticalBar.isShown())) {
            return;
        }
        if (this.word == null) {
            return;
        }
        final Document2 document = this.word.getDocument();
        if (document == null) {
            return;
        }
        document.readLock();
        try {
            // The reset comes before the hand-off, so each ruler gets the RulerInfo as it stands
            // after the reset.
            this.controller.reset();
            if (this.horizontalBar != null) {
                this.horizontalBar.show(this.controller.getRulerState()); // choice: updateData read as show(Tag): RulerView.show takes the RulerInfo and refreshes
            }
            if (this.verticalBar != null) {
                this.verticalBar.show(this.controller.getRulerState());
            }
        }
        finally {
            document.readUnlock();
        }
    }

    @Override
    public void showHorizontalBar() {
        if (this.horizontalBar == null) {
            this.horizontalBar = new RulerView(this.word.getContext(), 0, this.getController().getRulerState());
            this.word.addOnWordScrollChangeListener((RulerView)this.horizontalBar);
        }
        this.horizontalBar.setShowFlag(true);
    }

    @Override
    public void hideHorizontalBar() {
        // Returns when there is no ruler or it is already hidden; hideVerticalBar follows the same
        // rule.
        if (this.horizontalBar == null) {
            return;
        }
        if (!this.horizontalBar.isShown()) {
            return;
        }
        this.horizontalBar.setShowFlag(false);
    }

    @Override
    public void showVerticalBar() {
        if (this.verticalBar == null) {
            this.verticalBar = new RulerView(this.word.getContext(), 1, this.getController().getRulerState());
            this.word.addOnWordScrollChangeListener((RulerView)this.verticalBar);
        }
        this.verticalBar.setShowFlag(true);
    }

    @Override
    public void hideVerticalBar() {
        if (this.verticalBar == null) {
            return;
        }
        if (!this.verticalBar.isShown()) {
            return;
        }
        this.verticalBar.setShowFlag(false);
    }

    @Override
    public boolean isBarsActive() {
        return this.barsActive;
    }

    @Override
    public boolean isEventPending() {
        return this.eventPending;
    }

    /**
     * Taken together, the nested tests pass exactly when at least one existing ruler is shown, the
     * same rule refreshScroll uses. Each test fails only for a single hidden ruler or for two
     * hidden rulers.
     */
    @Override
    public void dismissBars() {
        if (this.word.getParent() == null) {
            return;
        }
        if (this.horizontalBar == null && this.verticalBar == null) {
            return;
        }
        if (this.horizontalBar != null || this.verticalBar == null || this.verticalBar.isShown() ) {
            if (this.verticalBar != null || this.horizontalBar == null || this.horizontalBar.isShown()) {
                if (this.horizontalBar == null || this.horizontalBar.isShown() || this.verticalBar == null || this.verticalBar.isShown()) {
                    if (this.horizontalBar != null) {
                        this.horizontalBar.hide();
                    }
                    if (this.verticalBar != null) {
                        this.verticalBar.hide();
                    }
                }
            }
        }
    }

    public View getView() {
        return this.view;
    }

    public RulerControl getController() {
        return this.controller;
    }

    // ---- ToolbarState under its item names: each is the ruler manager's own member.

    @Override
    public boolean isActive() {
        return isBarsActive();
    }

    @Override
    public DocumentListener getListener() {
        return getScrollListener();
    }

    @Override
    public TextViewState getState() {
        return getScrollState();
    }

    @Override
    public boolean isVisible() {
        // Reports eventPending, not the visibility of either ruler.
        return isEventPending();
    }

    @Override
    public ViewVisibility getAltVisibility() {
        // Returns the vertical ruler; getVisibility below returns the horizontal one.
        return getVerticalBar();
    }

    @Override
    public ViewVisibility getVisibility() {
        return getHorizontalBar();
    }

    @Override
    public void setOffset(long offset) {
        moveCaret(offset);
    }

    @Override
    public void setType(int type) {
        // The type value is passed on as the page index through setScrollPosition.
        setScrollPosition(type);
    }

    @Override
    public void clearState() {
        dismissBars();
    }

    @Override
    public void setTitle(String title) {
        initScrollBars(title);
    }

    @Override
    public void setChecked(boolean check) {
        activate(check);
    }

    @Override
    public void setEnabled(boolean t) {
        // Forwards to updateScroll, which does nothing while the word view is inactive or has no
        // document.
        updateScroll(t);
    }

    @Override
    public void setVisible(boolean t) {
        setBarsActive(t);
    }

    @Override
    public void setLabel(String label) {
        setWordText(label);
    }

    @Override
    public void setExpanded(boolean t) {
        setLocked(t);
    }

    @Override
    public void setSelected(boolean selected) {
        setEventPending(selected);
    }

    @Override
    public void refresh() {
        refreshScroll();
    }

    @Override
    public void update() {
        scheduleEvent();
    }

    @Override
    public void open() {
        showHorizontalBar();
    }

    @Override
    public void close() {
        hideHorizontalBar();
    }

    @Override
    public void apply() {
        showVerticalBar();
    }

    @Override
    public void save() {
        hideVerticalBar();
    }

    /** Shows message as a short toast over the word's window. */
    @Override
    public void showMessage(String message) {
        if (this.word != null && message != null) {
            android.widget.Toast.makeText(this.word.getContext(), message, android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    /** The state of the word's background spelling and grammar check (EngSpGmChecker CHECKER_*). */
    private int checkerState = -1;

    /** Keeps the background checker's state (EngSpGmChecker CHECKER_*), which its checker reports. */
    @Override
    public void setState(int state) {
        this.checkerState = state;
    }

    /*
     * The corner key of the rulers' frame the word shows, set by AttrLibrary when the page view
     * with rulers is installed; only set, kept as set.
     */
    private String corner;

    @Override
    public void setCorner(String corner) {
        this.corner = corner;
    }
}
