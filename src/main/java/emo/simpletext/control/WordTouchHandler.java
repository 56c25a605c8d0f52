/*
 * Routes touch input on an STWord text view into caret placement, selection, scrolling, zooming
 * and popup menus. onTouch is the entry point: it feeds a VelocityTracker, runs a separate scroll
 * and formula-reference path for FTextArea, tracks caret-handle drags through tapState and
 * two-finger zoom through lastPinchDistance and focusElement, then passes the raw event to a
 * GestureDetector that calls back into this object and the scroll-shifted event to the mouse
 * manager's handleTouchInput. handleTouchInput maps down, move and up onto onPressDown,
 * onTouchMove, onTouchDown and onTouchUp, which forward to the SelectionMouseController kept in
 * the handlers table. Double and triple taps are timed through lastTapTime, which
 * onDoubleTapEvent, onTouch and selectOnDoubleTap share. release() nulls the view and the table,
 * so it must be the last call.
 */
package emo.simpletext.control;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;

import com.cyvelia.Stepper;
import com.syrotro.office.base.R;
import com.syrotro.ui.cmcc.CopyPasteDialog;

import emo.editor.control.EditableObject;
import emo.editor.control.TouchListener;
import emo.book.model.Sheet;
import emo.api.table.control.FreeTableMouse;
import app.table.model.ElementContainer;
import app.table.model.TableModel;
import app.table.action.EditorControl;
import app.table.action.TouchHandler;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.StyledView;
import emo.i.i.layout.ViewBounds;
import emo.commonkit.MeasureUtil;
import emo.style.FormulaRef;
import emo.style.FormulaToken;
import emo.interfacekit.table.FTControlUtil;
import emo.interfacekit.table.TableFactory;
import emo.interfacekit.table.TableUtils;
import emo.main.AppScrollAnimator;
import emo.main.MainApp;
import emo.main.YozoApplication;
import emo.ss.beans.formulabar.FTextArea;
import emo.ss.beans.formulabar.FormulaBar;
import emo.ss.embed.SheetView;
import emo.book.model.CellEditor;
import emo.table.view.FTView;
import emo.table.view.TableViewFactory;
import app.wp.control.ControlUtil;
import app.wp.control.EWord;
import app.wp.control.MagnifierHelper;
import app.wp.control.ProtectionUtil;
import app.wp.control.TextObject;
import app.wp.control.TextSelectHelper;
import app.wp.control.WPCaretControl;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.funcs.wpshape.WPShapeMouseEvent;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.funcs.zoom.ZoomHandler;
import emo.wp.layout.PageView;
import emo.wp.layout.ViewUtil;
import emo.wp.layout.PageView; // choice: the WP view here is the page (its margins are read), as ViewUtil.findPageForOffset gives it
import emo.wp.model.WpTextUtils;

import java.util.Hashtable;

/**
 * Acts as View.OnTouchListener and, through the GestureDetector that onTouch creates with this
 * object as listener, as the receiver of the detector's tap, scroll and long-press callbacks, so
 * both see the same event stream.
 */
public class WordTouchHandler implements
        GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener, View.OnTouchListener {

    /**
     * The view whose touches are handled; set once by the constructor and set to null by release,
     * after which every method that dereferences it throws NullPointerException.
     */
    protected STWord wordView;

    /**
     * Built in the constructor over the view with a ScrollTask; prod() is called after a
     * scroll-block release, after a fling, and again by the task while the scroller is still
     * running.
     */
    private Stepper scrollStepper;
    /**
     * Read from the view's ViewConfiguration in the constructor: maxFlingVelocity caps
     * computeCurrentVelocity in handleScrollBlock and the FTextArea path, and minFlingVelocity
     * decides there between a fling and a spring back.
     */
    private int maxFlingVelocity;
    private int minFlingVelocity;
    private int touchSlop;

    /**
     * Redraws the view at once and posts a check 2000 ms later. While the scroller has not
     * finished, the check prods the stepper again so it repeats; once finished, it hides the
     * scroll block unless a scroll-block touch is still under way, puts back the platform scroll
     * friction that handleScrollBlock may have lowered to 0.005, and redraws.
     */
    private class ScrollTask implements Runnable {
        @Override public void run() {
            if (wordView == null) return;
            wordView.postDelayed(new Runnable(){
                @Override
                public void run() {
                    // Checked again because the view may be released, or its scroller missing,
                    // during the 2000 ms delay.
                    if (wordView != null) {
                        if (wordView.getScroller() == null) return;

                        if (!wordView.getScroller().isFinished())
                            // scrolling
                            scrollStepper.prod();
                        else{
                            // scrolling stays true from a scroll-block down until its up, so the
                            // block keeps showing under the finger.
                            if(!scrolling){
                                ((EWord) wordView).setDrawScrollBlock(false);
                            }
                            wordView.getScroller().setFriction(ViewConfiguration.getScrollFriction());
                            wordView.postInvalidate();
                        }
                    }
                }
            }, 2000);
            wordView.postInvalidate();
        }
    }
    /**
     * Obtained in the constructor; the FTextArea up path recycles it and sets it to null, and
     * onTouch obtains a new one at the start of the next event.
     */
    protected VelocityTracker velocityTracker;
    /**
     * Last finger position of a scroll-block drag; the y value is the base for each move's delta.
     */
    private float scrollBlockDownX;
    private float scrollBlockDownY;
    /**
     * Set on a down that lands inside the scroll block's bounds while the block is drawn, and
     * cleared on the up; only while it is set do moves scroll the document.
     */
    private boolean draggingScrollBlock;

    public STWord getWordView() {
        return wordView;
    }

    /**
     * Empty hook that onTouchDown calls before the pending-scroll check; subclasses may override
     * it.
     */
    protected void onTouchBegin(View v, MotionEvent e) {

    }

    /**
     * Called for an up or cancel that leaves onTouch through its last lines, and for a non-WP up
     * inside the switch; its result is not read.
     */
    private boolean onTouchEnd() {
        return true;
    }

    /**
     * This and the hooks below return false for subclasses to override; onTableTouch is called by
     * handleTouchInput and onTouchUpEvent by onDoubleTapEvent.
     */
    protected boolean onPointerDown(MotionEvent e) {
        return false;
    }

    protected boolean onScrollBegin(MotionEvent e1, MotionEvent e2) {
        return false;
    }

    protected boolean onScrollFling(MotionEvent e1, MotionEvent e2) {
        return false;
    }

    public boolean onTouchNotHandled(View view, MotionEvent event) {
        return false;
    }

    /**
     * Receives moves from handleTouchInput while a table drag runs or the table hit type is 23 or
     * 22; its result becomes handleTouchInput's result.
     */
    protected boolean onTableTouch(View view, MotionEvent event) {
        return false;
    }

    /**
     * onDoubleTapEvent selects text at the tap only when this returns false and no free table
     * mouse takes the double tap.
     */
    public boolean onTouchUpEvent(View view, MotionEvent event) {
        return false;
    }

    protected boolean onLongPressUp(View view, MotionEvent event) {
        return false;
    }

    /**
     * pendingScrollCheck is set by resetTouchState when the down point lies outside the visible
     * rect; onTouchDown consumes it once here, dropping any pending mode and returning early so
     * the mouse handler is not released for that touch.
     */
    protected boolean consumePendingScroll() {
        if (pendingScrollCheck) {
            pendingScrollCheck = false;
            resetPendingMode();
            return true;
        }
        return false;
    }

    /**
     * Highlight range saved at an FTextArea down; when the up lands in a formula reference whose
     * bounds equal both, the reference was already highlighted and the address convert popup is
     * shown.
     */
    private long highlightStart, highlightEnd;
    /**
     * String-keyed registry of "popupMenu", "mouseHandler", "freeTableMouse", "autoShapeMouse" and
     * "tableMouse"; getters cast the stored value, so another type under a key throws
     * ClassCastException, and Hashtable rejects a null value with NullPointerException.
     */
    protected Hashtable handlers = new Hashtable();
    protected MouseInfo mouseInfo;
    /**
     * -1 means no pending mode; setPendingMode only fills an empty slot and clearPendingMode only
     * clears the matching mode, so a later mode never overwrites an earlier pending one.
     */
    protected byte pendingMode = -1;
    protected int pendingAction = -2;
    protected boolean clickable = true;
    /**
     * touchDownX and touchDownY hold the down point in view coordinates from onTouch; tapState is
     * -1 when idle, 0 after an APP_TYPE 0 down with no selected objects, and 1 when that down also
     * had a collapsed selection and hit the control point rect, starting a handle drag;
     * lastPinchDistance is -1 until a two-finger move sets a baseline.
     */
    protected int touchDownX = -1, touchDownY = -1, tapState = -1,
            tapCount, lastPinchDistance;
    /**
     * dragging makes onTouchMove return early and makes onTouchDown and onTouchUp end the drag
     * instead of releasing or committing; dragStarted is set when a down lands on the current
     * highlight, cleared on each up, and while set moves lift the touch point by 40 px.
     */
    protected boolean dragging, pendingDrag, dragStarted = false;

    /**
     * While true, onTouch sends moves and the ending up to TextSelectHelper, onScroll does not
     * scroll and onLongPress returns early.
     */
    protected boolean inTextSelect = false;
    protected boolean[] pointHitFlags = new boolean[1];
    /**
     * Selection state recorded at each down: 1 with a selected object, 2 with a text selection, 3
     * with pendingFlag set, else -1; onSingleTapConfirmed drops the tap when that state no longer
     * holds.
     */
    private int pressMode = -1;
    
    /**
     * -1 when unknown; the auto-scroll callback allows scrolling only while it is 0 or more, and
     * updateAutoScroll looks the pointer up by this id.
     */
    protected int activePointerId = -1;

    /**
     * 构造方法。
     * 
     * @param view
     *            文字控件。
     */
    public WordTouchHandler(STWord view) {

        wordView = view;
        mouseInfo = new MouseInfo(view);
        
        // The scaled slop and fling speeds depend on the density of the view's context.
        ViewConfiguration configuration = ViewConfiguration.get(view.getContext());
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        scrollStepper = new Stepper(view, new ScrollTask());
        if (velocityTracker == null)
            velocityTracker = VelocityTracker.obtain();
    }

    /**
     * 设置文字选取的状态。
     * 
     * @param inTextSelect
     */
    public void setInTextSelect(boolean inTextSelect) {
        this.inTextSelect = inTextSelect;
    }

    /**
     * 查看文字选取的状态。
     * 
     * @return 文字是否被选取。
     */
    public boolean isInTextSelect() {
        return inTextSelect;
    }

    /**
     * 获取上次点击事件。
     * 
     * @return 上次点击事件。
     */
    /**
     * Shows the copy and paste menu that the dialog flagged to show (see the popup menu's onUp,
     * which shows it only when flagged).
     */
    public void showCopyPasteDialog() {
        TouchHandler menu = getPopupMenu();
        if (menu != null) {
            menu.onUp();
        }
    }

    /** Forgets the points of the last touch (see MouseInfo.reset). */
    public void resetMouse() {
        if (mouseInfo != null) {
            mouseInfo.reset();
        }
    }

    /**
     * Drops the state of the touch in progress: the touch points, a pending mode and the drag
     * flags. With all set, the text selection mode is left as well.
     */
    public void clearState(boolean all) {
        resetMouse();
        resetPendingMode();
        // longPressed is cleared with the drag flags, so an up after clearState is not treated by
        // onTouch as the end of a long press.
        dragging = pendingDrag = dragStarted = false;
        longPressed = false;
        if (all) {
            inTextSelect = false;
        }
    }

    public MouseInfo getMouseInfo() {
        return mouseInfo;
    }

    /**
     * 添加鼠标影响器。
     * 
     * @param handler
     *            对应影响轮对象。
     */
    public void setPopupMenu(TouchHandler handler) {
        // Replaces any menu stored before; a null handler makes Hashtable throw
        // NullPointerException.
        handlers.put("popupMenu", handler);
    }

    /**
     * 获取指定的鼠标影响器。
     * 
     * @return 指定类型的鼠标影响轮对象。
     */
    public TouchHandler getPopupMenu() {
        return (TouchHandler) handlers.get("popupMenu");
    }

    public FreeTableMouse getFreeTableMouse() {
        // Returns null while the document has no tables, even when a table mouse was made earlier;
        // otherwise the first call creates it through TableFactory, caches it in the field and
        // registers it, and later calls read it back from the table.
        if (!TableUtils.hasTables(wordView.getDocument())) return null;
        if (freeTableMouse == null) {
            freeTableMouse = (FreeTableMouse) TableFactory.createTableMouse(wordView);
            handlers.put("freeTableMouse", freeTableMouse);
            return freeTableMouse;
        }
        return (FreeTableMouse) handlers.get("freeTableMouse");
    }

    public EditorControl getSelectionHandle() {
        return selectionHandle;
    }

    public void setSelectMode(boolean b) {
        selectMode = b;
    }

    /**
     * Runs in this order: touch marked inactive, view reference dropped, mouse info reset and
     * dropped, default popup menu cancelled, handler table dropped; any later touch call throws
     * NullPointerException because wordView and handlers are null.
     */
    public void release() {
        setTouchActive(false);
        wordView = null;
        MouseInfo info = mouseInfo;
        if (info != null) {
            info.reset();
            mouseInfo = null;
        }
        if (defaultPopupMenu != null) {
            defaultPopupMenu.onCancel();
            defaultPopupMenu = null;
        }
        handlers = null;
    }

    /**
     * Stores the event as the caret point. For non-delegated types it returns early while
     * dragging, without forwarding, and otherwise copies mouseInfo's mouse type into the view
     * state and the mouse manager's info before the mouse handler's onTouchMove runs.
     */
    public void updateMouseState(View v, MotionEvent e) {
        mouseInfo.setCaretPoint(new com.android.a.a.ac(e));
        if (!ContentTypeUtil.isDelegatedType(wordView.getComponentType())) {
            if (dragging) return;
            wordView.getViewState().setMouseTypeInfo(mouseInfo.getMouseType());
            wordView.getMouseManager().getMouseInfo().setMouseType(mouseInfo.getMouseType());
        }

        getMouseHandler().onTouchMove(e);
    }

    public void setPendingMode(byte mode) {
        if (pendingMode == -1)
            pendingMode = mode;
    }

    public void clearPendingMode(byte mode) {
        if (pendingMode != -1 && pendingMode == mode)
            pendingMode = -1;

    }

    public void resetPendingMode() {
        pendingMode = -1;
    }

    /**
     * Always allows the mode here; onTouchMove, onTouchDown and onTouchUp check mode 1 through it,
     * so an override can block dragging, releasing or committing.
     */
    public boolean canHandleMode(byte mode) {
        return true;
    }


    /**
     * Read when pressMode is recorded at a down and when onSingleTapConfirmed checks pressMode 3.
     */
    private boolean pendingFlag;
    /**
     * Set by onLongPress when the press is accepted; the next up in onTouch then dispatches
     * MENU_CLEAR and is consumed before the gesture detector, unless a long-press drag of more
     * than 50 px turned on select status and cleared it first.
     */
    protected boolean longPressPending;
    /**
     * Latest event shifted into content coordinates, set by onTouch before the gesture detector
     * runs; handleShapeTouch and onSingleTapConfirmed read it, so they need onTouch to have run at
     * least once.
     */
    protected MotionEvent lastEvent;
    /**
     * Read on moves in onTouch: unless it is 1, a non-empty selection cancels the caret handle
     * drag.
     */
    protected int touchState;

    /**
     * Returns null when nothing is registered under "autoShapeMouse"; several callers use the
     * result without a null check.
     */
    public TouchListener getShapeMouse() {
        return (TouchListener) handlers.get("autoShapeMouse");
    }

    /** The table touch handler kept under "tableMouse"; subclasses that own one return it. */
    public emo.table.control.touch.TableTouchHandler getTableListener() {
        // choice: the key "tableMouse", after the other handlers kept in the table.
        return (emo.table.control.touch.TableTouchHandler) handlers.get("tableMouse");
    }

    /**
     * The popup menu is cast to CopyPasteMenu, so another type throws ClassCastException.
     */
    public void onMouseDismiss() {
        if (wordView.getMouseManager().getPopupMenu() != null)
            ((CopyPasteMenu) wordView.getMouseManager().getPopupMenu()).dismiss();
    }

    /**
     * Asks the mouse manager to set up its popup menu for mode 2 first, so the update runs
     * whenever that yields a menu.
     */
    public void refreshPopupMenu() {
        wordView.getMouseManager().initPopupMenu((byte) 2);
        if (wordView.getMouseManager().getPopupMenu() != null)
            ((CopyPasteMenu) wordView.getMouseManager().getPopupMenu()).update();
    }

    /**
     * actionCode is a CopyPasteMenu code such as MENU_SELECT or MENU_CLEAR; with no popup menu the
     * event is dropped.
     */
    public void dispatchMouseEvent(MotionEvent event, int actionCode) {
        if (wordView.getMouseManager().getPopupMenu() != null) {
            wordView.getMouseManager().getPopupMenu().onMotionAction(event, actionCode);
        }
    }
    /**
     * Created once by initAutoScroller; before that updateAutoScroll returns false and
     * startAutoScroll does nothing.
     */
    private AppScrollAnimator autoScroller;
    
    public void setTouchActive(boolean f) { touchActive = f; }
    
    /**
     * Works only for WP content with a text or object selection. The visible rect's a and b grow
     * by the 20 dp edge and c and d shrink by twice it; a point still inside returns. Otherwise
     * each axis steps 40 px: with a = 0, c = 1000 and a 40 px edge, a becomes 40 and c 920, so x =
     * 970 reaches a + c = 960 and scrolls +40, while x = 30 is at most 40 and scrolls -40.
     */
    protected void autoScrollToPoint(float x, float y) {
        if (!ContentTypeUtil.isWPType(wordView.getComponentType()))
            return;
        if (wordView.isSelect() || wordView.isSelectObject()) {
            int scrollEdge = 0;
            // 滚动的边缘距触点的距离。
            scrollEdge = MeasureUtil.dpToPx(wordView.getContext(), 20.0F);

            com.android.a.a.ae visibleRect = wordView.getVisibleRect();
            visibleRect.a += scrollEdge;
            visibleRect.b += scrollEdge;
            visibleRect.c -= scrollEdge * 2;
            visibleRect.d -= scrollEdge * 2;
            if (visibleRect.contains(x, y))
                return;
            int yOffset = 0;
            if (y >= visibleRect.b + visibleRect.d)
                yOffset = 40;
            else if (y <= visibleRect.b)
                yOffset = -40;
            int xOffset = 0;
            if (x >= visibleRect.a + visibleRect.c)
                xOffset = 40;
            else if (x <= visibleRect.a)
                xOffset = -40;
            wordView.onScrollBy(null, null, xOffset, yOffset, false);
        }

    }

    /**
     * Drives the draggable scroll block and the fling after a plain scroll. A down inside the
     * block lowers its alpha to 155; moves map finger travel to document travel; the up restores
     * alpha 255, prods the stepper and measures velocity to decide whether the block appears for a
     * fast fling. scrolling is set on down and move and cleared on up, and ScrollTask reads it.
     */
    protected void handleScrollBlock(MotionEvent ev) {
        int action = ev.getAction();
        final Drawable scrollBlock = ((EWord) wordView).getScrollBlock();
        velocityTracker.addMovement(ev);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                scrolling = true;
                // The bounds are tested against the touch point plus the scroll offsets, so they
                // are in content coordinates; draggingScrollBlock is only reassigned while the
                // block is drawn.
                if (((EWord) wordView).isDrawScrollBlock()
                        && (draggingScrollBlock = scrollBlock.getBounds().contains(
                        (int) ev.getX() + wordView.getScrollX(),
                        (int) ev.getY() + wordView.getScrollY()))) {
                    scrollBlockDownX = ev.getX();
                    scrollBlockDownY = ev.getY();
                    scrollBlock.setAlpha(155);
                    ((EWord) wordView).setScrollBlock(scrollBlock);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                scrolling = true;
                if (draggingScrollBlock){
                    // Delta from the previous move, after which the base moves to the current y.
                    float dyg = ev.getY() - scrollBlockDownY;
                    scrollBlockDownY = ev.getY();

                    float yy = 0;
                    int yg = 0;
                    // yy is the scrollable height at the current zoom; in fit-screen view the
                    // zoomed normal view y is taken off.
                    if (wordView.isFitScreenView()) {
                        yy = wordView.getWordHeight() * wordView.getZoom() - ((EWord) wordView)
                                .getNormalViewY() * wordView.getZoom();
                    } else {
                        yy = wordView.getWordHeight() * wordView.getZoom();
                    }
                    // Scales finger travel by yy over the visible rect's c(): dyg = 10, c() = 1000
                    // and yy = 50000 give yg = 500. Outside fit-screen view the step is clamped so
                    // scrollY + yg stays within 0 to yy; scrollY 200 with yg -500 becomes -200.
                    yg = (int) (dyg / wordView.getVisibleRect().c() * yy);
                    if (!wordView.isFitScreenView()) {
                        if (wordView.getScrollY() + yg < 0) {
                            yg = -wordView.getScrollY();
                        } else if ((wordView.getScrollY() + yg) > yy) {
                            yg = (int) (yy - wordView.getScrollY());
                        }
                    }
                    wordView.scrollBy(0, yg);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (scrolling) {
                    if (draggingScrollBlock) {
                        scrollBlock.setAlpha(255);
                        ((EWord) wordView).setScrollBlock(scrollBlock);
                        draggingScrollBlock = false;
                    }
                    scrolling = false;
                    scrollStepper.prod();
                }

                // Velocity in pixels per second, capped at maxFlingVelocity, then halved below.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);

                int xVelocity = (int) (velocityTracker.getXVelocity() * 0.5F);
                int yVelocity = (int) (velocityTracker.getYVelocity() * 0.5F);

                int max = ViewConfiguration.get(wordView.getContext()).getScaledMaximumFlingVelocity();
                int min = ViewConfiguration.get(wordView.getContext()).getScaledMinimumFlingVelocity();
                // A quarter of the way from minimum to maximum fling speed: min 50 and max 8050
                // give 8000 / 4 + 50 = 2050.
                int val = ((max - min) / 4) + min;

                // Any halved component above the minimum counts as a fling; a vertical one above
                // val in a document of five or more pages shows the scroll block and lowers
                // friction to 0.005 so the fling goes farther, until ScrollTask restores the
                // default.
                if (Math.abs(xVelocity) > min || Math.abs(yVelocity) > min){
                    if (Math.abs(yVelocity) > val && wordView.getPageCount() >= 5) {
                        ((EWord) wordView).setDrawScrollBlock(true);
                        wordView.getScroller().setFriction(0.005F);
                    }

                    wordView.postInvalidate();
                    scrollStepper.prod();
                }

                // Cleared on each up, so the next gesture measures fresh movement.
                if (velocityTracker != null)
                    velocityTracker.clear();

                // A finished scroller prods the stepper once more, also after an up with no fling.
                if (wordView.getScroller().isFinished())
                    scrollStepper.prod();

                break;
        }

    }

    /**
     * Called by handleTouchInput for moves that pass its selection test. For non-delegated types
     * pendingDrag is set first, then the move stops with false when already dragging, when neither
     * editable nor edit-selectable, when disabled, when protection type is 3, or when mode 1 is
     * refused; the dragging state on mouseInfo is set before the protection test. Delegated types
     * always reach onMouseDrag.
     */
    public boolean onTouchMove(View v, MotionEvent initialDown,MotionEvent currentMotion) {
        mouseInfo.setCaretPoint(new com.android.a.a.ac(currentMotion));
        int gestureType = wordView.getComponentType();
        if (!ContentTypeUtil.isDelegatedType(gestureType)) {
            pendingDrag = true;
            if (dragging)
                return false;
            if (!wordView.isEditable() && !wordView.isEdit_Selectable())
                return false;
            if (!wordView.isEnabled())
                return false;
            getMouseInfo().getState().setDragging(true);
            if (ContentTypeUtil.getProtectionType(wordView.getDocument()) == 3) {
                return false;
            }
            if (!canHandleMode((byte) 1))
                return false;
        }
        getMouseHandler().onMouseDrag(currentMotion);
        return true;
    }

    /**
     * handleTouchInput calls this on ACTION_UP when no object is selected or onTouchUp declined,
     * so it ends a touch. Delegated types release the mouse handler and return false; otherwise
     * the hook runs, a pending scroll or a drag ends the call, and past the edit and enabled gates
     * the handler is released for mode 1, pending modes are cleared and touching is set false then
     * true with long press cleared.
     */
    public boolean onTouchDown(View v, MotionEvent e) {
        mouseInfo.setCaretPoint(new com.android.a.a.ac(e));

        int gestureType = wordView.getComponentType();
        if (ContentTypeUtil.isDelegatedType(gestureType)) {
            getMouseHandler().onRelease(v, e);
            return false;
        }
        onTouchBegin(v, e);
        if (consumePendingScroll())
            return false;
        // A drag ends with a state update only when a move marked it pending; either way the mouse
        // handler is not released.
        if (dragging) {
            if (pendingDrag) {
                dragging = pendingDrag = false;
                updateMouseState(v, e);
            }
            return false;
        }
        if (!wordView.isEditable() && !wordView.isEdit_Selectable())
            return false;
        if (!wordView.isEnabled())
            return false;

        getMouseInfo().getState().setDragging(false);
        if (canHandleMode((byte) 1)) {
            getMouseHandler().onRelease(v, e);
            clearPendingMode((byte) 1);
        }
        resetPendingMode();
        getMouseInfo().setTouching(false);
        getMouseInfo().setTouching(true);
        mouseInfo.setLongPress(false);
        return true;
    }

    /**
     * handleTouchInput calls this on ACTION_UP while an object is selected; a false result lets
     * onTouchDown run for the same up. Delegated types commit through the mouse handler; a
     * finished drag and drop, or a drag, returns true without committing.
     */
    public boolean onTouchUp(View v, MotionEvent e) {
        mouseInfo.setCaretPoint(new com.android.a.a.ac(e));
        int gestureType = wordView.getComponentType();
        if (ContentTypeUtil.isDelegatedType(gestureType)) {
            getMouseHandler().onCommitEdit(v, e);
            return true;
        }
        if(wordView.isDnDFinish()){
            return true;
        }
        if (dragging) {
            dragging = false;
            pendingDrag = false;
            updateMouseState(v, e);
            return true;
        }
        // The test reduces to the view being neither editable nor edit-selectable, because the
        // first clause repeats the non-editable check.
        if (((!wordView.isEditable()) || (!wordView.isEnabled())) && (!wordView.isEditable())
                && (!wordView.isEdit_Selectable()))
            return false;
        if (!wordView.isEnabled())
            return false;
        if (canHandleMode((byte) 1)) {
            getMouseHandler().onCommitEdit(v, e);
        }
        // Committed is reset to false after every path that reaches here.
        getMouseInfo().setCommitted(false);
        return true;
    }
    /**
     * 处理触屏事件。
     * 
     * @return 是否被处理。
     */
    public boolean handleTouchInput(View v, MotionEvent initialTouch, MotionEvent currentTouch) {
        // When onTouch passes its events, initialTouch is the raw event and currentTouch, also
        // named event0 here, the one shifted by scroll.
        MotionEvent event0 = currentTouch;
        // editBreak runs for every event, before any branch.
        if(wordView.getUndoManager() != null){
            wordView.getUndoManager().editBreak();
        }
        boolean isWord = ContentTypeUtil.isWPType(wordView.getComponentType());
        boolean flag1 = wordView.isSelectObject();
        // Taken from the first pointer of initialTouch; the down branch enters select mode only
        // for tool type 1 (TOOL_TYPE_FINGER) or a button state other than 2 (BUTTON_SECONDARY).
        int toolType = initialTouch.getToolType(0);
        int buttonState = initialTouch.getButtonState();
        // getAction is not masked, so a second finger's pointer down or up carries index bits,
        // falls to default and returns true.
        switch (currentTouch.getAction()) {
            case MotionEvent.ACTION_DOWN:

                getMouseInfo().getState().updateLastOffset(
                        new com.android.a.a.ac((int) event0.getX(), (int) event0.getY()), false);
                
                // A down without a selected object closes any open copy and paste dialog.
                if (!flag1) {
                    CopyPasteDialog.closeCopyPasteInstance();
                }
                
                // For WP content outside the special icons, or cell content, a down on the current
                // highlight, outside table hit types 23 and 22 and outside write mode, sets
                // dragStarted and returns before onPressDown, so the selection stays and later
                // moves drag it; the point is converted with the current view zoom before the
                // table hit test.
                if ((isWord && !FTControlUtil.isInSepcialIcon(wordView, event0.getX(), event0.getY()))
                        || ContentTypeUtil.isCellType(wordView.getComponentType())) {
                    com.android.a.a.d.n.b point = new com.android.a.a.d.n.b(event0.getX(), event0.getY());
                    float zoom = ContentTypeUtil.getManager()
                            .getCurrentViweZoom(wordView);
                    com.android.a.a.d.n.b point2 = new com.android.a.a.d.n.b();
                    TableViewFactory.convertPoint(point.a, point.b, point2, zoom);
                    int region = TableViewFactory.getHitType(wordView, point2);
                    if (region != 23 && region != 22 && !wordView.isWriteFlag()
                            && wordView.getHighlighter().hitTest(
                            event0.getX(), event0.getY(), false)) {
                        dragStarted = true;
                        return true;
                    }
                }
                // Base for the 1 px move test in the move branch.
                downX = event0.getX();
                downY = event0.getY();

                onPressDown(v, event0);
                wordView.setDoubleClick(false);

                // Select mode is on only for component type 0 with a collapsed selection, no
                // selected objects and a finger or non-secondary button; otherwise it is off and
                // onPressDown runs a second time for the same event.
                if (wordView.getComponentType() == 0
                        && wordView.getSelectionStart() == wordView.getSelectionEnd()
                        && (wordView.getMediator() == null
                        || wordView.getMediator().getSelectedObjects() == null
                        || wordView.getMediator().getSelectedObjects().length <= 0)
                        && (toolType == 1 || buttonState != 2)) {
                    selectMode = true;
                } else {
                    selectMode = false;
                    onPressDown(v, event0);
                }

                break;
            case MotionEvent.ACTION_MOVE:
                // With the magnifier on in WP it follows initialTouch; without a selection the
                // press is repeated at the point and the move ends here.
                if (wordView.isMagnifier() && isWord) {
                    if (!wordView.isSelect()) {
                        onPressDown(v, event0);
                    }
                    MagnifierHelper.getInstance(wordView).setPosition((int) initialTouch.getX(), (int) initialTouch.getY());
                    if (!wordView.isSelect())
                        break;
                }
                int type1 = wordView.getFTState().getHitType();
                if (wordView.getFTState().isDragging() || type1 == 23 || type1 == 22) {
                    return onTableTouch(v, event0);
                }
                // A move reaches onTouchMove only when some selection, write, object, ink, non-WP
                // or special-area state holds, and, for a selected object in WP, when layout
                // reaches past the object and the finger has moved more than 1 px from the down
                // point or several pointers are down; one finger 0.5 px from the down point leaves
                // a selected object in place.
                if ((wordView.isSelect() || wordView.isSelectStatus()
                        || wordView.isWriteFlag() || flag1 || wordView.isInkMark()
                        || !isWord || ContentTypeUtil.isSpecialArea(wordView.getCaret().getDot()))
                        && (!flag1 || !isWord
                        || (wordView.isOffFinishLayout()
                        || wordView.getLayoutEndOffset() > wordView.getSelectObjectOffset())
                        && (event0.getPointerCount() != 1
                        || !(Math.abs(event0.getX() - downX) <= 1.0F)
                        || !(Math.abs(event0.getY() - downY) <= 1.0F)))) {

                    // caretY is the y of the selection start in its page, as modelToView fills it,
                    // and falls back to the finger's y when no view holds that offset.
                    long finger = wordView.getSelectionStart();
                    PageView pageView = (PageView) ViewUtil.findViewAtOffset(wordView, finger);
                    float caretY = currentTouch.getY();
                    if (pageView != null) {
                        ViewBounds bounds = new ViewBounds();
                        pageView.modelToView(finger, false, bounds);
                        caretY = bounds.y;
                    }
                    // While a highlight is dragged, the point is lifted 40 px only when the lifted
                    // point stays below caretY: with caretY 300, a finger at 360 becomes 320 and
                    // one at 330 stays; setLocation changes the caller's event.
                    if (dragStarted) {
                        if (currentTouch.getY() - 40.0F > caretY) {
                            currentTouch.setLocation(currentTouch.getX(), currentTouch.getY() - 40.0F);
                        } else {
                            currentTouch.setLocation(currentTouch.getX(), currentTouch.getY());
                        }
                    }

                    return onTouchMove(v, initialTouch, currentTouch);
                }
                break;
            case MotionEvent.ACTION_UP:
                // On the up of a WP touch on a selected object the keyboard is hidden when
                // suppressed is false, which onTouch leaves so after a down with no move, and the
                // object is not editing its text.
                if (isWord && flag1 && !isSuppressed() && !wordView.getMediator().getView().isEditing()) {
                    wordView.hideSoftInput();
                }
                // A text selection gets MENU_SELECT on the copy and paste menu, unless the table
                // toolbar pops up or the table state is missing or editing.
                if (!wordView.isInkMark() && !flag1 && wordView.isSelect()) {
                    if (!FTControlUtil.pupopToolBar(wordView, null, wordView.getFTState(), true)
                            && wordView.getFTState() != null && !wordView.getFTState().isEditing()) {
                        dispatchMouseEvent(event0, CopyPasteMenu.MENU_SELECT);
                    }
                }
                // With an object selected onTouchUp handles the up, and only when it declines does
                // onTouchDown run.
                if (flag1 && onTouchUp(v, event0)) {
                    return true;
                }
                boolean handled = onTouchDown(v, event0);
                wordView.isWriteFlag();
                dragStarted = false;
                return handled;
            default:
                break;
        }

        return true;
    }

    protected EditorControl defaultPopupMenuHolder;

    /**
     * Null until initMouseHandler has run, and most touch methods call the result directly, so
     * initMouseHandler must run before touches arrive.
     */
    public SelectionMouseController getMouseHandler() {
        return (SelectionMouseController) handlers.get("mouseHandler");
    }

    protected TouchHandler defaultPopupMenu;

    /**
     * The type is not read; one controller is made per handler and the same instance is registered
     * again on each call.
     */
    public void initMouseHandler(byte type) {
        if (mouseHandler == null)
            mouseHandler = new SelectionMouseController(wordView);
        handlers.put("mouseHandler", mouseHandler);
    }

    /**
     * onTouch clears it on each down and sets it on each move before handleTouchInput runs, so on
     * an up it tells whether the finger moved.
     */
    public void setSuppressed(boolean suppressed) {
        this.suppressed = suppressed;
    }

    public boolean isSuppressed() {
        return suppressed;
    }

    /**
     * Modes 2, 3, 7, 8 and 9 create the CopyPasteMenu once and register it as the popup menu; any
     * other mode leaves the registered menu unchanged.
     */
    public void initPopupMenu(byte mode) {
        if (mode == 2
                || mode == 3
                || mode == 7
                || mode == 8
                || mode == 9
                || mode == 7) {
            if (defaultPopupMenu == null)
                defaultPopupMenu = new CopyPasteMenu(wordView);
            setPopupMenu(defaultPopupMenu);
        }
    }

    public void onCursorChanged(byte cursorType) {

    }

    public void onStateChanged(byte stateType) {

    }

    private SelectionMouseController mouseHandler;
    /**
     * Set by onLongPress; cleared on each up in onTouch and by clearState. onTouch uses it to
     * select text at the up for component type 7 and to turn a long-press drag into select status.
     */
    protected boolean longPressed;
    private float lastTouchY;

    protected FreeTableMouse freeTableMouse;

    protected boolean suppressed = false;
    /**
     * Offset where handleShapeTouch last placed the selection handle, -1 when none; a touch at the
     * same offset leaves the handle, and finishObjectTextEdit hands this value to the shape mouse
     * and resets it.
     */
    private long lastObjectPos = -1L;
    protected boolean[] pointHitFlagsAlt = new boolean[1];
    private boolean scrolling;
    /**
     * Set on each down by handleTouchInput and cleared by double tap and long press.
     */
    protected boolean selectMode;
    protected boolean pendingScrollCheck;
    /**
     * Caret-style handle used while an object is dragged through text, created on first use by
     * handleShapeTouch.
     */
    private EditorControl selectionHandle;

    /**
     * Places a caret-style handle at the text offset a little above the last touch while a
     * selected object is dragged. Multi-finger events are ignored. It returns true only when
     * getAreaMask of the probed offset is 0, and with any object it also keeps the auto scroller
     * following the active pointer.
     */
    public boolean handleShapeTouch(MotionEvent event, EditableObject object) {
        if (event.getPointerCount() > 1)
            return false;
        boolean flag = false;
        if (object != null) {
            if (selectionHandle == null) {
                selectionHandle = new WPCaretControl(wordView) {
                    private long startTime = SystemClock.uptimeMillis();

                    @Override
                    public void scrollCaretIntoView(long offset, boolean extend, boolean inValidateLayout) {

                    }

                    // 按闪烁周期交替返回显示状态
                    @Override
                    public boolean isBlinkPhaseOn() {
                        // Elapsed time since creation sets the phase: with an interval of 530, 600
                        // ms gives 600 / 530 = 1, odd, so on, and 1100 ms gives 2, so off.
                        long time = SystemClock.uptimeMillis() - startTime;
                        return (time / getBlinkInterval()) % 2 == 1;
                    }

                };
                selectionHandle.setColor(-16777216);
                selectionHandle.setBlinkRate(530);

            }
            // The probe lies a tenth of the size_10_cm dimension above lastEvent's y, in content
            // coordinates.
            float f = wordView.getResources().getDimension(
                    R.dimen.size_10_cm) / 10.0F;
            com.android.a.a.ac point = new com.android.a.a.ac((int) lastEvent.getX(), (int) lastEvent.getY());
            long offset = ControlUtil.getOffsetAt(wordView, point);
            float f1 = lastEvent.getY() - f;
            long offset1;
            // A negative offset at the touch point makes the probe resolve from the view alone;
            // otherwise that offset is passed along to viewToModelAt.
            if (offset < 0) {
                offset1 = wordView.getUI().viewToModel(lastEvent.getX(), f1,
                        pointHitFlagsAlt, false);
            } else {
                offset1 = wordView.getUI().viewToModelAt(offset, lastEvent.getX(), f1,
                        pointHitFlagsAlt, false);
            }
            if (WpTextUtils.getAreaMask(offset1) == 0) {
                WPShapeMouseEvent mouseEvent = (WPShapeMouseEvent) getShapeMouse();
                mouseEvent.setProcessObjInText(true);
                selectionHandle.setBlinking(false);
                selectionHandle.setVisible(true);
                selectionHandle.setHandleVisible(true);
                // The handle moves only when the offset changes; the second argument is true when
                // the finger is on the right half of the view.
                if (offset1 != lastObjectPos) {
                    if (event.getX() > wordView.getWidth() / 2){
                        selectionHandle.setPosition(offset1, true);
                    }else{
                        selectionHandle.setPosition(offset1, false);
                    }
                    lastObjectPos = offset1;
                }
                flag = true;
            }
            // The auto scroller is made once and restarted on each call when the active pointer is
            // in the event.
            initAutoScroller();
            if (updateAutoScroll(event)) {
                startAutoScroll();
            }
        }
        return flag;
    }

    /**
     * Compared by the auto-scroll callback with the down time passed to startScroll.
     */
    protected long touchDownTime;
    private boolean touchActive = false;
    /**
     * Half the distance between two fingers at the last pinch move; a non-zero value at the next
     * down or up fits the view to the screen, clears focusElement and skips resetScoll for that
     * up.
     */
    protected float pinchOffset = 0.0F;
    /**
     * findPointerIndex gives -1 for an id not in the event, so with activePointerId -1 or a lifted
     * pointer this returns false and no scroll starts.
     */
    public boolean updateAutoScroll(MotionEvent event) {
        if (autoScroller != null) {
            int pointerIndex = event.findPointerIndex(activePointerId);
            if (pointerIndex >= 0 && pointerIndex < event.getPointerCount()) {
                autoScroller.setCurrentPosition(event.getX(pointerIndex), event.getY(pointerIndex));
                return  true;
            }
        }
        return  false;
    }

    public void startAutoScroll() {
        AppScrollAnimator animator = autoScroller;
        if (animator != null && (animator.canHorAutoScroll() || autoScroller.canVerAutoScroll())) {
            autoScroller.startScroll(touchDownTime, activePointerId);
        }
    }

    /**
     * onTouch ignores the detector's return value, so false here does not stop later callbacks.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    /**
     * Flings are handled in handleScrollBlock and the FTextArea path, not here.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return true;
    }

    /**
     * Scrolls WP content by the detector's distances for a one-finger drag. Ink or write mode, an
     * active pinch, missing or multi-pointer events, non-WP content and text selection consume the
     * scroll without moving; table hit types 23 and 22 return false; a scroll that moved the view
     * shows the page number.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
        if (wordView.isInkMark() || wordView.isWriteFlag()) return true;
        if (wordView.isMutilPointZoom())
            return true;
        int gesType = wordView.getComponentType();
        if (e1 == null || e2 == null || e1.getPointerCount() > 1 || e2.getPointerCount() > 1) return true;
        if (!ContentTypeUtil.isWPType(gesType)) return true;
        if (isInTextSelect()) return true;
        int type = wordView.getFTState().getHitType();
        if (type == 23 || type == 22)
            return false;
        boolean b = wordView.onScrollBy(e1, e2, (int) distanceX, (int) distanceY, false);
        if (b) {
            wordView.showPageNumber(MainApp.getInstance().isEditView());
        }
        return true;

    }

    @Override
    public void onShowPress(MotionEvent e) {
        if (!wordView.isNormalView() && wordView.isEditable()
                && !wordView.isInkMark() && wordView.isWriteFlag()) {
            ContentTypeUtil.isWPType(wordView.getComponentType());
        }

    }

    /**
     * Returns a new event with the same times, action and flags and x and y moved by the current
     * scroll, so x 100 with scrollX 250 becomes 350, the content coordinates the layout lookups
     * use.
     */
    private MotionEvent offsetEventByScroll(MotionEvent event0) {
        float x = event0.getX() + wordView.getScrollX();
        float y = event0.getY() + wordView.getScrollY();
        return MotionEvent.obtain(event0.getDownTime(), event0.getEventTime(),
                event0.getAction(), event0.getPointerCount(), x, y,
                event0.getPressure(), event0.getSize(), event0.getMetaState(),
                event0.getXPrecision(), event0.getYPrecision(),
                event0.getDeviceId(), event0.getEdgeFlags());
    }

    /**
     * Presentation, text box and component types 14 and 12 commit empty text, restart the input
     * method and show the keyboard. Elsewhere, in an editable page view with a shape mouse, the
     * tap goes to the shape mouse, and with nothing selected the input method is restarted unless
     * the tap falls on a page (view type 8) more than 30 units left of its left margin.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if(ContentTypeUtil.isPresentationType(wordView.getComponentType())
                || ContentTypeUtil.isTextBox(wordView.getComponentType())
                || 14 == wordView.getComponentType() || 12 == wordView.getComponentType()){
            wordView.getInput().commitText("", 0);
            ((InputMethodManager) wordView.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE)).restartInput(wordView);
            wordView.showSoftInput();
        }else {
            if (!wordView.isNormalView() && wordView.isEditable() && getShapeMouse() != null) {
                getShapeMouse().onSingleTapUp(e);
                if (!wordView.isSelect() && !wordView.isSelectObject()) {
                    float xPosition = e.getX() + wordView.getScrollX();
                    float yPosition = e.getY() + wordView.getScrollY();
                    LayoutView pageView = ViewUtil.getViewAt(wordView,
                            xPosition, yPosition);
                    // Page x and margin are unzoomed and scaled: page x 0, left margin 90 and zoom
                    // 2 give (0 + 90 - 30) * 2 = 120, so a tap at content x 100 returns at once.
                    if (pageView != null
                            && pageView.getType() == 8) {
                        float zoom = wordView.getZoom();
                        PageView page = (PageView) pageView;
                        // 点在页面左边距以外时不处理
                        if (xPosition < (page.getX() + page.getLeftMargin() - 30.0F) * zoom) {
                            return true;
                        }
                    }
                    wordView.getInput().commitText("", 0);
                    ((InputMethodManager) wordView.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE)).restartInput(wordView);
                }
            }

        }
        return true;
    }

    private float downX;
    private float downY;
    
    /**
     * Ends an object drag that handleShapeTouch started: only while the shape mouse processes an
     * object in text does it restore a hidden blinking handle, hand lastObjectPos to the shape
     * mouse for finishResizeOrMove at e0, then clear that position and the flag and return true.
     * The shape mouse must be registered and be a WPShapeMouseEvent.
     */
    protected boolean finishObjectTextEdit(MotionEvent e0) {
        WPShapeMouseEvent mouse = (WPShapeMouseEvent) getShapeMouse();
        if (mouse.isProcessObjInText()) {
            EditorControl selectionHandle = getSelectionHandle();
            if (selectionHandle != null) {
                selectionHandle.setBlinking(true);
                selectionHandle.setVisible(false);
                selectionHandle.setHandleVisible(false);
            }
            mouse.setLastObjectPos(lastObjectPos);
            mouse.finishResizeOrMove(e0.getX(), e0.getY());
            mouse.setLastObjectPos(null);
            mouse.setProcessObjInText(false);
            lastObjectPos = -1L;
            return true;
        }
        return false;
    }

    /**
     * Last FTextArea move point; each move scrolls by the y change since it.
     */
    private int lastMoveX;
    private int lastMoveY;
    /**
     * Event time of the last double-tap up handled by onDoubleTapEvent, -1 when none; a later up
     * 20 to 500 ms after it runs selectOnDoubleTap, and a down in that window returns early in
     * onTouch.
     */
    protected long lastTapTime = -1;
    /**
     * 2 until the first down; onTouch sets 0 on a down and -1 on a move.
     */
    protected int touchPhase = 2;
    /**
     * Layout view under the visible rect's centre, found at the first pinch move and kept as the
     * zoom anchor until the pinch resets.
     */
    protected LayoutView focusElement;
    /**
     * Created on the first onTouch with this object as listener; it receives the raw, unshifted
     * event.
     */
    protected GestureDetector gestureDetector;
    /**
     * When set, onTouch consumes each event right after its long-press up handling.
     */
    protected boolean isLocked;
    
    /**
     * Makes the auto scroller once; its callback allows both axes only with a known active
     * pointer, accepts a down only when time and pointer id match touchDownTime and
     * activePointerId, reports the view's width and height from 0 as ranges, never pauses, and
     * scrolls the view by each rounded step before redrawing.
     */
    public void initAutoScroller() {
        if (autoScroller==null) {
            autoScroller = new AppScrollAnimator(new AppScrollAnimator.Callback() {
                @Override
                public boolean canHorScroll() {
                    return activePointerId >= 0;
                }

                @Override
                public boolean canVerScroll() {
                    return activePointerId >= 0;
                }

                @Override
                public boolean checkDownEvent(long touchTime, int pointerId) {
                    return touchTime == touchDownTime
                            && pointerId == activePointerId;
                }

                @Override
                public Context getContext() {
                    return wordView.getContext();
                }

                @Override
                public float[] getViewRangeX() {
                    return new float[]{0, wordView.getWidth()};
                }

                @Override
                public float[] getViewRangeY() {
                    return new float[]{0, wordView.getHeight()};
                }

                @Override
                public void scrolledOnce() {
                    // Writes a line to standard output for every step.
                    System.out.println("滚动了1次。");
                }

                @Override
                public boolean shouldPause() {
                    return false;
                }

                @Override
                public void viewMoveBy(float dx, float dy) {
                    wordView.onScrollBy(Math.round(dx), Math.round(dy), 0);
                    wordView.postInvalidate();
                }
            });
        }
    }

    /**
     * Runs on an up that follows a handled double tap by 20 to 500 ms, and picks what to select in
     * this order: the table cell at the caret, the whole text of a single selected text object in
     * WP, everything for cell content and type 12, area 0 from 0 to its end for a tap outside the
     * page margins, else the caret's paragraph. Each selection opens the copy and paste menu and
     * clears lastTapTime so the next tap starts over; any exception gives false.
     */
    private boolean selectOnDoubleTap(MotionEvent event0, MotionEvent event) {
        boolean ret = false;
        try {
            Document2 document = wordView.getDocument();
            long coffset = wordView.getCaret().getDot();
            TableModel tableModel = wordView.getFTState().getTable();
            // A caret inside a table uses the table under the tap when one is found; a table that
            // is not selectable ends the call as handled without selecting.
            if (tableModel != null) {
                FTView ftView = TableViewFactory.findTableView(wordView, event.getX(),
                        event.getY());
                if (ftView != null) {
                    tableModel = ftView.getTable();
                }
                if (tableModel == null || !tableModel.getTableAttr().isSelectable()) return true;
                ElementContainer container = tableModel.getCell(coffset,
                        document);
                if (container != null) {
                    // Highlights use four values with 1 first and the range last, the form onTouch
                    // reads back through getHighlightRange.
                    wordView.addHighLight(new long[] { 1, 0,
                            container.getStartOffset(), container.getEndOffset() });
                    dispatchMouseEvent(event0, CopyPasteMenu.MENU_SELECT);
                    wordView.postInvalidate();
                    lastTapTime = -1;
                    return true;
                }
            }
            // The remaining cases run only when the caret's area mask is neither of the two values
            // below; otherwise the method returns false.
            long area = WpTextUtils.getAreaMask(wordView.getCaret().getDot());
            if (area != 1152921504606846976L
                    && area != 2305843009213693952L) {

                if (ContentTypeUtil.isWPType(wordView.getComponentType())) {
                    EditableObject[] objects = wordView.getMediator().getSelectedObjects();
                    if (objects != null && objects.length == 1 && objects[0].getDataObject() instanceof TextObject) {
                        TextObject textObject = (TextObject) objects[0].getDataObject();
                        wordView.getMediator().getView().beginEdit();
                        STWord word = textObject.getEWord();
                        // The widest long range is passed to the object's own text view.
                        word.select(Long.MIN_VALUE, Long.MAX_VALUE);
                        dispatchMouseEvent(event0, CopyPasteMenu.MENU_SELECT);
                        word.postInvalidate();
                        lastTapTime = -1;
                        return true;
                    }
                } else if (ContentTypeUtil.isCellType(wordView.getComponentType())
                        || wordView.getComponentType() == 7
                        || wordView.getComponentType() == 12) {
                    // Type 7 returns true without selecting.
                    if (wordView.getComponentType() != 7) {
                        wordView.select(Long.MIN_VALUE, Long.MAX_VALUE);
                        dispatchMouseEvent(event0, CopyPasteMenu.MENU_SELECT);
                        wordView.postInvalidate();
                        lastTapTime = -1;
                    }
                    return true;
                }
                // mousePoint.a() is compared with the left margin and with the page width less the
                // right margin, both times the zoom.
                com.android.a.a.ac mousePoint = wordView.getMousePoint();
                long mouseOffset = wordView.getViewState().getMVInfo().getMouseOffset(false);
                PageView pageView = ViewUtil.findPageForOffset(wordView, mouseOffset);
                // 双击页面左右边距区域时选中全文
                if (area == 0 && pageView != null && (mousePoint.a() < pageView.getLeftMargin() * wordView.getZoom()
                        || mousePoint.a() > (pageView.getWidth() - pageView.getRightMargin()) * wordView.getZoom())) {
                    wordView.addHighLight(new long[] { 1, 0, 0, document.getAreaEndOffset(0) });
                    dispatchMouseEvent(event0, CopyPasteMenu.MENU_SELECT);
                    wordView.postInvalidate();
                } else {
                    Paragraph paragraph = document.getParagraph(wordView.getCaret().getDot());
                    if (paragraph != null) {
                        long start = WPShapeUtil.adjustOffset(document, paragraph.getStartOffset(document));
                        long end = paragraph.getEndOffset(document);
                        // A paragraph from 0 to 1 holding only a newline gets no highlight.
                        if (start == 0 && end == 1
                                && wordView.getText(start, end - start).charAt(0) == '\n') {
                            lastTapTime = -1;
                            return true;
                        }
                        wordView.addHighLight(new long[] { 1, 0, start, end });
                        dispatchMouseEvent(event0, CopyPasteMenu.MENU_SELECT);
                        wordView.postInvalidate();
                    }
                }
                lastTapTime = -1;
                return true;
            }
        } catch (Exception e) {

        }
        return ret;
    }

    /**
     * Only marks the view as double-clicked, for non-normal views that are editable or not WP,
     * outside ink and write modes; a failed protection check ends it. Selection happens in
     * onDoubleTapEvent.
     */
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (!wordView.isInkMark() && !wordView.isWriteFlag()) {
            if (!ProtectionUtil.checkEditable(wordView)) {
                return true;
            }
            if (!wordView.isNormalView()
                    && (wordView.isEditable() || !ContentTypeUtil.isWPType(wordView.getComponentType()))) {
                wordView.setDoubleClick(true);
            }
        }
        return true;
    }

    /**
     * A double tap that another view passes on (its event already moved into this view): handled
     * as the gesture detector does, onDoubleTap and then the event of the second down.
     */
    public boolean handleDoubleTap(View v, MotionEvent e) {
        onDoubleTap(e);
        return onDoubleTapEvent(e);
    }

    /**
     * The detector calls this for each event of the second tap; every call drops select mode,
     * hides the caret handle and resets tapState, but work happens only on the up, with the event
     * shifted to content coordinates.
     */
    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        setSelectMode(false);
        wordView.getCaret().setHandleVisible(false);
        tapState = -1;
        if (!wordView.isInkMark() && !wordView.isWriteFlag()) {
            if (!ProtectionUtil.checkEditable(wordView)) {
                return true;
            }
            // Read-only views and word processor modes 336 and 338 are excluded, as in onTouch's
            // down and move branches.
            if (!wordView.isNormalView()
                    && (wordView.isEditable() || !ContentTypeUtil.isWPType(wordView.getComponentType()))
                    && !MainApp.getInstance().isReadOnlyView()
                    && (!ContentTypeUtil.isWPType(wordView.getComponentType())
                    || wordView.getWordProcessor() == null
                    || wordView.getWordProcessor().getDocCurrentMode() != 336
                    && wordView.getWordProcessor().getDocCurrentMode() != 338)) {
                MotionEvent event = offsetEventByScroll(e);
                boolean isWord = ContentTypeUtil.isWPType(wordView.getComponentType());
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Protection type 3 only records the tap time, so a following tap still uses
                    // the double-tap timing.
                    if (ProtectionUtil.getProtectType(wordView.getDocument()) == 3) {
                        lastTapTime = event.getEventTime();
                        return true;
                    }
                    // For WP and type 12 the shape mouse gets the double tap first and, when it
                    // takes it, the up as well.
                    if (isWord || wordView.getComponentType() == 12) {
                        ((WPShapeMediator) wordView.getMediator()).setViewLocation(wordView, event);
                        TouchListener shapeMouse = wordView.getMouseManager().getShapeMouse();
                        if (!wordView.isNormalView() && shapeMouse.onDoubleTap(event)) {
                            shapeMouse.onTouchUp(wordView, event);
                            wordView.postInvalidate();
                        }
                    }
                    if (!onTouchUpEvent(wordView, event)
                            && (getFreeTableMouse() == null || !getFreeTableMouse().handleDoubleTap(event))) {
                        wordView.selectText(event.getX(), event.getY());
                    }
                    // The time is recorded on this up; the same up then reaches onTouch's up
                    // branch with a difference of 0, under 20, so only a further up within 500 ms
                    // goes to selectOnDoubleTap.
                    lastTapTime = event.getEventTime();
                }
            }
        }
        return true;
    }

    /**
     * Marks the long press and turns select mode off even when the press is then ignored; a caret
     * handle drag (tapState above 0) ends it at once. In an editable page view outside text
     * selection, a selected object gets the long press; a table hit, a point outside the page
     * margins widened by 30 units, or a table selection drops it; anything else sets
     * longPressPending for the next up.
     */
    @Override
    public void onLongPress(MotionEvent e) {
        longPressed = true;
        setSelectMode(false);
        if (tapState > 0) {
            return;
        }
        wordView.getCaret().setHandleVisible(false);
        tapState = -1;
        if (!ProtectionUtil.checkEditable(wordView)) {
            return;
        }
        if (!wordView.isNormalView()
                && (wordView.isEditable() || !ContentTypeUtil.isWPType(wordView.getComponentType()))) {
            if (isInTextSelect()) {
                return;
            }
            MotionEvent event = offsetEventByScroll(e);
            if (!wordView.isNormalView() && wordView.isSelectObject()) {
                getShapeMouse().onLongPress(event);
                return;
            }
            // The table hit test uses the table state's stored touch point, not this event.
            if (TableViewFactory.getHitType(wordView, wordView.getFTState().getTouchPoint()) != -1) {
                return;
            }
            float x = event.getX();
            float y = event.getY();
            LayoutView view = ViewUtil.getViewAt(wordView, x, y);
            if (view != null && view.getType() == 8) {
                float zoom = wordView.getZoom();
                PageView pageView = (PageView) view;
                // 长按页面左右边距以外或表格选中时不处理
                if (x < (pageView.getX() + pageView.getLeftMargin() - 30.0F) * zoom
                        || x > (pageView.getX() + pageView.getWidth() - pageView.getRightMargin() + 30.0F) * zoom
                        || wordView.getFTState().isSelected()) {
                    return;
                }
            }
            longPressPending = true;
        }
    }

    // 单击
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // In non-editable WP a confirmed tap runs application action 440. In editable WP it
        // returns false when something is selected, when the state recorded at the down
        // (pressMode) changed, when lastEvent's point falls in one of two area masks unlike the
        // caret's, or on a special icon; an opened hyperlink returns true and anything else shows
        // the keyboard.
        if (ContentTypeUtil.isWPType(wordView.getComponentType())) {
            if (!wordView.isEditable()) {
                YozoApplication.getInstance().performActionFromApplication(440, null);
            } else {
                if (wordView.isSelect() || wordView.isSelectObject()) {
                    return false;
                }
                // pressMode 2 means a text selection existed at the down; if it is gone now, the
                // tap is dropped.
                if ((pressMode == 1 && !wordView.isSelectObject())
                        || ( pressMode == 2 && !wordView.isSelect())
                        || (pressMode == 3 && !pendingFlag)) {
                    return false;
                }
                if (lastEvent != null) {
                    long offset = wordView.getUI().viewToModel(lastEvent.getX(),
                                    lastEvent.getY(), new boolean[]{true, false},
                                    false);
                    long direction = WpTextUtils.getAreaMask(offset);
                    if ((direction == 1152921504606846976L || direction == 2305843009213693952L)
                            && direction != WpTextUtils.getAreaMask(wordView.getCaret().getDot())) {
                        return false;
                    }
                }

                if (FTControlUtil.isInSepcialIcon(wordView, (int) e.getX(), (int) e.getY())) {
                    return false;
                }
                if(!wordView.getActionManager().openWpHyperlink(wordView, e)) {//打开文档超链接
                    wordView.showSoftInput();
                }else {
                    return true;
                }
            }
        }else if(ContentTypeUtil.isPresentationType(wordView.getComponentType()) && wordView.isEditable()){
            if (!wordView.getActionManager().openPGHyperlink(wordView)) {   // 打开PG演示超链接
                wordView.showSoftInput();
            }else{
                return  true;
            }
        }
        // Component type 7 shows the table menu after the other branches; the popup menu must be a
        // CopyPasteMenu.
        if(wordView.getComponentType() == 7){
          ((CopyPasteMenu)wordView.getMouseManager().getPopupMenu()).showTableMenu();
        }

        return false;
    }

    /**
     * 触碰按下事件。
     * 
     * @param view
     *            触发事件对象。
     * @param motionEvent
     *            原始事件对象。
     * @return 是否被处理。
     */
    public boolean onPressDown(View view, MotionEvent motionEvent) {
        // Both points take the raw event coordinates before any check, so a refused press still
        // moves them.
        mouseInfo.setCaretPoint(new com.android.a.a.ac((int) motionEvent.getX(), (int) motionEvent.getY()));
        mouseInfo.setAnchorPoint(new com.android.a.a.ac((int) motionEvent.getX(), (int) motionEvent.getY()));
        // A pending mouse state is set to -1 and pushed out through updateMouseState before the
        // new press.
        if (mouseInfo.getState().isPending()) {
            mouseInfo.getState().setState(-1);
            updateMouseState(view, motionEvent);
        }
        getMouseInfo().setMoved(false);
        int gestureType = wordView.getComponentType();
        // Delegated types take focus when enabled and go straight to the mouse handler.
        if (ContentTypeUtil.isDelegatedType(gestureType)) {
            if (!wordView.hasFocus() && wordView.isEnabled())
                wordView.requestFocus();
            getMouseHandler().onTouchDown(view, motionEvent);
            return true;
        }
        wordView.setDnDFinish(false);
        resetTouchState(view, motionEvent);
        dragging = pendingDrag = false;
        if (!wordView.isEditable() && !wordView.isEdit_Selectable())
            return false;

        if (!wordView.isEnabled())
            return false;

        // A pending text click is undone once through editUndo with 1 before the new press.
        if (wordView.isTextClick()) {
            wordView.setTextClick(false);
            if (wordView.getActionManager() != null) {
                wordView.getActionManager().editUndo(wordView, 1);
            }
        }
        tapCount = 0;

        getMouseHandler().onTouchDown(view, motionEvent);
        // Mode 1 becomes pending only if no other mode is pending.
        setPendingMode((byte) 1);
        return true;
    }

    protected void resetTouchState(View view, MotionEvent motionEvent) {
        wordView.setRestorSaveDotFlag(false);
        com.android.a.a.ae rect2 = wordView.getVisibleRect();
        // Records whether the down point lies outside the visible rect, for consumePendingScroll.
        if (rect2.contains(motionEvent.getX(), motionEvent.getY())) {
            pendingScrollCheck = false;
        } else {
            pendingScrollCheck = true;
        }
        wordView.setKeyPressing(false);
    }

    private long highlightEndValueUnused;

    /**
     * Entry point for every touch event. Order: velocity tracking and scroller update, long-press
     * up bookkeeping, lock check, the FTextArea path that returns on its own, the long-press up
     * that clears the menu, select status and caret-handle drags, tap and pinch reset on down and
     * up, then the gesture detector and, for editable page views, every move and non-WP content,
     * the per-action switch and the mouse manager. It returns true except for a caret-handle drag
     * move.
     */
    @Override
    public boolean onTouch(View v, MotionEvent e) {
        
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        
        velocityTracker.addMovement(e);
        
        wordView.mScroller.computeScrollOffset();

        int action = e.getAction();
        long highlightEndValue = -1L;
        // On every up, component type 7 selects text at the finger after a long press, and
        // longPressed is cleared before any early return below.
        if (action == MotionEvent.ACTION_UP) {
            if (wordView.getComponentType() == 7 && longPressed) {
                wordView.selectText(e.getX(), e.getY());
                lastTapTime = -1;
            }
            longPressed = false;
        }

        // With isLocked set the event is consumed here.
        if (MainApp.getInstance() == null && !MainApp.getInstance().isEditView() || isLocked) {
            return true;
        }

        STWord formula = wordView;
        FormulaRef fi = null;
        // The formula text area scrolls itself and returns true without reaching the gesture
        // detector.
        if (formula instanceof FTextArea) {
            ((FTextArea) formula).setCaretUpdatedByTouching(true);
            if (action == MotionEvent.ACTION_UP) {
                VelocityTracker mVelocityTracker = velocityTracker;
                int pointerId = e.getPointerId(0);
                mVelocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                float velocityY = mVelocityTracker.getYVelocity(pointerId);
                float velocityX = mVelocityTracker.getXVelocity(pointerId);

                // alompX is false when a fling cannot move horizontally: at or before 0 with a
                // change that would not grow the scroll, or at or past the range with one that
                // would not shrink it; scrollX 0 and velocityX 300 give a change of -300 at the
                // start edge, so false. alompY does the same for y.
                boolean alompX = !(wordView.getScrollX() <= 0 && !(-velocityX > 0)
                        || wordView.getScrollX() >= wordView.getScrollXRange() && !(-velocityX < 0));
                boolean alompY = !(wordView.getScrollY() <= 0 && !(-velocityY > 0)
                        || wordView.getScrollY() >= wordView.getScrollYRange() && !(-velocityY < 0));

                // A slow release, or one blocked on both axes, springs back into range; otherwise
                // the scroller flings with 100 of overscroll each way.
                if (!(Math.abs(velocityY) > minFlingVelocity) && !(Math.abs(velocityX) > minFlingVelocity)) {
                    if (wordView.getScroller().springBack(wordView.getScrollX(), wordView.getScrollY(), 0, wordView.getScrollXRange(), 0, wordView.getScrollYRange())) {
                        wordView.invalidate();
                    }
                } else if (!alompX && !alompY) {
                    if (wordView.getScroller().springBack(wordView.getScrollX(), wordView.getScrollY(), 0, wordView.getScrollXRange(), 0, wordView.getScrollYRange())) {
                        wordView.invalidate();
                    }
                } else {
                    wordView.getScroller().fling(wordView.getScrollX(), wordView.getScrollY(), (int)-velocityX, (int)-velocityY, 0, wordView.getScrollXRange(), 0, wordView.getScrollYRange(),100,100);
                    wordView.invalidate();
                }
                // Recycled here; the next onTouch obtains a new tracker.
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                if (MainApp.getInstance().isReadOnlyView() || MainApp.getInstance().isSignView()) return true;

                // A formula address is taken at the caret only when the style manager gives
                // formula value 1 for the caret's leaf.
                long offset = wordView.getCaret().getDot();
                LayoutView view = ViewUtil.getLeafAt(wordView, offset, true);
                if (wordView.getDocument().getAttributeStyleManager().getFormula(view.getElement().getAttributes()) == 1) {
                    fi = ((FTextArea) wordView).getCurrentAddress(offset);
                }

                // Without a reference, the active cell is put into editing when no cell editor
                // exists, keeping the formula bar caret where it was and hiding the editor's
                // caret, and the lookup is repeated.
                SheetView table = MainApp.getInstance().getActiveTable();
                if (fi == null) {
                    if (table.getCellEditor() == null) {
                        long position = FormulaBar.formula.getCaret().getDot();
                        Sheet t1 = table.getActiveSheet();
                        if (table.startEditing(t1.getActiveRow(), t1.getActiveColumn(), false)) {
                            table.getCellEditor().getEditor().getCaret().setVisible(false);
                        }
                        FormulaBar.formula.getCaret().setDot(position);
                    }
                    offset = wordView.getCaret().getDot();
                    view = ViewUtil.getLeafAt(wordView, offset, true);
                    if (wordView.getDocument().getAttributeStyleManager().getFormula(view.getElement().getAttributes()) == 1) {
                        fi = ((FTextArea) wordView).getCurrentAddress(offset);
                    }
                }

                // The cell editor's caret follows the formula bar: editor start 10 and formula bar
                // caret 3 put it at 13.
                if (table.getCellEditor() != null) {
                    STWord view1 = ((CellEditor) table.getCellEditor()).getEditor();
                    long v2 = ((CellEditor) table.getCellEditor()).getStartOffset();
                    long caret = FormulaBar.formula.getCaret().getDot();
                    view1.getCaret().setDot(v2 + caret);
                }
                // A tap inside the reference selects it, also showing the address convert popup
                // when it was already highlighted at the down; a tap outside shows caret and
                // keyboard. Either way the reference's sheet and cells are selected next.
                if (fi != null) {
                    if (offset >= fi.getStart() && offset < fi.getEnd()) {
                        if (highlightStart == fi.getStart() && highlightEnd == fi.getEnd()) {
                            wordView.getCaret().setVisible(true);
                            ((CopyPasteMenu) wordView.getMouseManager().getPopupMenu()).showAddressConvertPopup(fi);
                        }
                        wordView.getCaret().setDot(fi.getStart());
                        wordView.getCaret().moveDot(fi.getEnd());
                    } else {
                        wordView.getCaret().setVisible(true);
                        wordView.showSoftInput();
                    }

                    FormulaToken token = fi.getFormula();

                    // A reference without a sheet uses the editing sheet; another sheet than the
                    // active one is switched to through action 397 with its tab name, when the
                    // model knows its index.
                    int sheetIdx = token.getSheetId();

                    if (sheetIdx == -1 && table.getEditingSheet() != null) {
                        sheetIdx = table.getEditingSheet().getSheetIndex();
                    }
                    if (sheetIdx != -1 && sheetIdx != table.getActiveSheet().getSheetIndex()) {
                        int index = table.getModel().getSheetIndex(sheetIdx);
                        if (index >= 0) {
                            YozoApplication.getInstance().performActionEvent(397,
                                    table.getSheetTabBar().getSheetsName()[index]);
                        }
                    }
                    // A single cell reference has no second corner (indexC and indexD are -1).
                    table.getSelectRange().select(token.indexA, token.indexB,
                            token.indexC >= 0 ? token.indexC : token.indexA,
                            token.indexD >= 0 ? token.indexD : token.indexB, true); // choice: notify listeners
                    table.showCell(-1, token.indexA, token.indexB);

                } else {
                    wordView.showSoftInput();
                }

            } else if (action == MotionEvent.ACTION_MOVE) {

                int x = (int) e.getX();
                int y = (int) e.getY();

                // A zero-length startScroll jumps by the finger's y change with the sign reversed:
                // lastMoveY 200 and y 230 scroll by -30, so the content follows the finger.
                wordView.getScroller().startScroll(0, wordView.getScrollY(), 0, -(y - lastMoveY), 0);
                wordView.invalidate();
                lastMoveY = y;
                lastMoveX = x;

            } else if (action == MotionEvent.ACTION_DOWN) {
                // A down stops any fling and, outside read-only and sign views, saves the
                // highlight when its first value is 1, else -1, before passing the down to the
                // mouse manager.
                lastMoveX = touchDownX = (int) e.getX();
                lastMoveY = touchDownY = (int) e.getY();
                if (!wordView.getScroller().isFinished()) {
                    wordView.getScroller().abortAnimation();
                }
                if (!MainApp.getInstance().isReadOnlyView() && !MainApp.getInstance().isSignView()) {
                    long[] start = wordView.getCaret().getHighlightRange();
                    if (start != null && start[0] == 1) {
                        highlightStart = start[2];
                        highlightEndValue = start[3];
                    } else {
                        highlightStart = -1;
                    }
                    highlightEnd = highlightEndValue;
                    wordView.getMouseManager().handleTouchInput(v, e, offsetEventByScroll(e));
                }
            }

            ((FTextArea) wordView).setCaretUpdatedByTouching(false);
            return true;

        }
        // The up after an accepted long press only clears the copy and paste menu and never
        // reaches the gesture detector.
        if (longPressPending && action == MotionEvent.ACTION_UP) {
            formula.getMouseManager().dispatchMouseEvent(e, CopyPasteMenu.MENU_CLEAR);
            longPressPending = false;
            return true;
        }
        // Select status drops on every up and on a down that finds it set.
        if (action == MotionEvent.ACTION_UP) {
            formula.setSelectStatus(false);
        } else if (action == MotionEvent.ACTION_DOWN && formula.isSelectStatus()) {
            formula.setSelectStatus(false);
        } else if (action == MotionEvent.ACTION_MOVE) {
            velocityTracker.addMovement(e);
            int deltaX = Math.abs(touchDownX - (int) e.getX());
            int deltaY = Math.abs(touchDownY - (int) e.getY());

            // A text selection present during the move ends any caret handle drag unless
            // touchState is 1.
            if (touchState != 1 && wordView.getSelectionStart() != wordView.getSelectionEnd()) {// 选中了一块文本
                tapState = -1;
                wordView.getCaret().setHandleVisible(false);
                wordView.getMouseManager().setSelectMode(false);
            }

            // 拖动caret下边的小圆点
            if (tapState > 0) {
                // The handle drag works in content coordinates; between the handle's top and the
                // control point rect's b() plus c(), y is held at the handle's y plus height less
                // 2, so the caret stays on its line while the finger is in that band; elsewhere
                // the finger y is used.
                float x = wordView.getScrollX() + e.getX();
                float y = wordView.getScrollY() + e.getY();
                com.android.a.a.ae rect = wordView.getControlPointRect();
                EditorControl handle = wordView.getCaret();
                float handleY = y >= handle.getY() && y <= rect.b() + rect.c()
                        ? handle.getY() + handle.getHeight() - 2 : y;
                handle.setDot(wordView.getUI().viewToModel(x, handleY, pointHitFlags, false));
                handle.setHandleVisible(true);
                return false;
            }

            // Moving more than 10 px on either axis cancels the tap, so no handle shows on the up:
            // down at x 100 and a move to 115 gives 15.
            if (deltaX > 10 || deltaY > 10) {
                tapState = -1;
            }

            this.touchPhase = -1;
        }

        boolean reset = false;
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            if (action == MotionEvent.ACTION_DOWN) {
                tapState = -1;
                this.touchPhase = 0;
                touchDownX = (int) e.getX();
                touchDownY = (int) e.getY();
                // With APP_TYPE 0 a down starts as a tap (0) unless objects are selected; with a
                // collapsed selection, a down inside the control point rect starts a handle drag
                // (1) and returns before the detector.
                if (wordView.APP_TYPE == 0) {
                    tapState = 0;
                    if (wordView.getMediator().getSelectedObjects() != null && wordView.getMediator().getSelectedObjects().length > 0) {
                        tapState = -1;
                    }
                    float x = e.getX();
                    float y = e.getY();
                    x += wordView.getScrollX();
                    y += wordView.getScrollY();
                    if (wordView.getSelectionStart() == wordView.getSelectionEnd()
                            && wordView.getControlPointRect().contains(x, y)) {
                        tapState = 1;
                        return true; // caret下边的小圆点
                    }
                }
            }
            // After a pinch the view is fitted to the screen, and reset keeps resetScoll from
            // running on this up.
            lastPinchDistance = -1;
            if (pinchOffset != 0.0f) {
                pinchOffset = 0.0f;
                wordView.fitScreenSize();
                focusElement = null;
                reset = true;
            }
            wordView.setMutilPointZoom(false);
            // The up of a handle drag is consumed; a plain tap with a collapsed selection shows
            // the caret handle.
            if (action == MotionEvent.ACTION_UP && wordView.APP_TYPE == 0
                    && wordView.getSelectionEnd() == wordView.getSelectionStart()) {
                if (tapState == 1) {
                    return true;
                } else if (tapState == 0) {
                    wordView.getCaret().setHandleVisible(true);
                    wordView.postInvalidate();
                }
            }
        }

        if (!wordView.getScroller().isFinished() && action == MotionEvent.ACTION_DOWN) {
            wordView.getScroller().abortAnimation();
        }

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(e);

        setTouchActive(true);
        // lastEvent is in content coordinates while the detector gets the raw event; callbacks
        // shift it themselves with offsetEventByScroll.
        MotionEvent event = offsetEventByScroll(e);
        lastEvent = event;
        if (!wordView.hasFocus())
            wordView.requestFocus();
        com.android.a.a.ae visibleRect = wordView.getVisibleRect();
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(this);
            gestureDetector.setIsLongpressEnabled(true);
        }
        gestureDetector.onTouchEvent(e);
        if (wordView.isScrolling() && e.getAction() == MotionEvent.ACTION_UP) {
            wordView.setScrolling(false);
            wordView.postInvalidate();

        }

        // The switch runs for editable page views, for every move, and for non-WP content; other
        // events fall to the last lines.
        if (!wordView.isNormalView() && wordView.isEditable() || e.getAction() == MotionEvent.ACTION_MOVE
                || !ContentTypeUtil.isWPType(wordView.getComponentType())) {
            // The shape mediator gets the touch location on each event except moves while an
            // object is selected.
            if (ContentTypeUtil.isWPType(wordView.getComponentType())
                    && (!wordView.isSelectObject() || event.getAction() != MotionEvent.ACTION_MOVE)) {
                ((WPShapeMediator) wordView.getMediator()).setViewLocation(wordView, event);
            }
            switch (event.getAction()) {
            case MotionEvent.ACTION_UP: {
                lastPinchDistance = -1;
                boolean magnifier = wordView.isMagnifier();
                if (magnifier && ContentTypeUtil.isWPType(wordView.getComponentType())) {
                    MagnifierHelper.getInstance(wordView).dismiss();
                }
                wordView.setMagnifier(false);
                boolean selectObject = wordView.isSelectObject();
                boolean select = wordView.isSelect();
                // A text-select gesture ends through TextSelectHelper and skips the rest.
                if (isInTextSelect()) {
                    setInTextSelect(false);
                    TextSelectHelper.getInstance().onUp(wordView);
                    return true;
                }

                // An up 20 to 500 ms after the last handled double tap is a further tap: a
                // double-tap up at 1000 ms and this up at 1300 ms give 300, so selectOnDoubleTap
                // runs, and the switch is left even when it returns false.
                long tapTime = lastTapTime;
                long dif = event.getEventTime() - tapTime;
                if (tapTime > 0) {
                    // 两次点击间隔在双击范围内
                    if (dif > 20 && dif < 500) {
                        if (selectOnDoubleTap(e, event))
                            return true;
                        break;
                    }
                } else if (dif >= 500) {
                    lastTapTime = -1;
                }
                // After a magnifier drag the menu is cleared unless the table toolbar pops up.
                if (magnifier) {
                    if (!FTControlUtil.pupopToolBar(wordView, null, wordView.getFTState(), true)) {
                        wordView.getMouseManager().dispatchMouseEvent(event, CopyPasteMenu.MENU_CLEAR);
                    }
                }
                // Unless an object is selected, action 439 runs with MENU_SELECT for a text
                // selection and MENU_CLEAR otherwise.
                if (!selectObject || MainApp.getInstance() == null) {
                    if (select && MainApp.getInstance() != null) {
                        YozoApplication.getInstance()
                                .performActionFromApplication(439, new Object[]{1, CopyPasteMenu.MENU_SELECT, null});
                    } else if (MainApp.getInstance() != null) {
                        YozoApplication.getInstance()
                                .performActionFromApplication(439, new Object[]{1, CopyPasteMenu.MENU_CLEAR, null});
                    }
                }
                boolean touchScroll = ContentTypeUtil.isWPType(wordView.getComponentType());
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                }
                velocityTracker.addMovement(e);
                if (!touchScroll) {
                    onTouchEnd();
                }
                break;
            }
            // A down finishes any composition and restarts the input method, hides the caret in
            // word processor modes 336 and 338 and in read-only view, clears suppressed, and
            // returns before the mouse manager when it follows a handled double tap by 20 to 500
            // ms.
            case MotionEvent.ACTION_DOWN: {
                lastPinchDistance = -1;
                if (!wordView.getScroller().isFinished()) {
                    wordView.getScroller().abortAnimation();
                }
                lastTouchY = event.getY();

                //弹出输入框
                if (wordView.getInput() != null) {
                    wordView.getInput().finishComposingText();
                    ((InputMethodManager) wordView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).restartInput(wordView);
                }

                if (ContentTypeUtil.isWPType(wordView.getComponentType())
                        && wordView.getWordProcessor() != null
                        && (wordView.getWordProcessor().getDocCurrentMode() == 336
                        || wordView.getWordProcessor().getDocCurrentMode() == 338)
                        || MainApp.getInstance().isReadOnlyView()) {
                    wordView.getCaret().setVisible(false);
                } else {
                    wordView.getCaret().setVisible(true);
                }
                setSuppressed(false);
                if (lastTapTime > 0) {
                    long dif = event.getEventTime() - lastTapTime;
                    if (dif > 20 && dif < 500) {
                        return true;
                    }
                }
                wordView.getVisibleRect();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                lastTouchY = event.getY();
                // Each move sets suppressed, which handleTouchInput's up reads as a moved finger.
                setSuppressed(true);
                wordView.setAdjustVisible(false);
                if (isInTextSelect()) {
                    TextSelectHelper.getInstance().onMove(e, wordView);
                    return true;
                }
                // The first two-finger move stores the distance as baseline; from 200, a distance
                // of 210 zooms in and becomes the baseline, 197 changes nothing, and 190 zooms out
                // and becomes the baseline.
                if (e.getPointerCount() > 1 && !wordView.isSelectObject()) {
                    float x0 = e.getX(0);
                    float x1 = e.getX(1);
                    float y0 = e.getY(0);
                    float y1 = e.getY(1);
                    if (lastPinchDistance > 0) {
                        wordView.setMutilPointZoom(true);
                        float zoom = wordView.getZoom();
                        // The anchor is the view at the visible rect's a plus half c and b plus
                        // half d, divided by zoom; with no view there the pinch move is consumed.
                        if (focusElement == null) {
                            focusElement = ViewUtil.getViewAt(wordView, (visibleRect.a + visibleRect.c / 2) / zoom,
                                    (visibleRect.b + visibleRect.d / 2) / zoom);
                        }
                        if (focusElement == null) {
                            return true;
                        }
                        // left and top are the rect's start relative to the anchor, unzoomed; kx
                        // tells whether the zoomed anchor width is under c, ky whether its zoomed
                        // bottom lies within d of b; r and b are the anchor's visible extent on an
                        // axis where it does not fit.
                        float left = visibleRect.a / zoom - focusElement.getX();
                        float top = visibleRect.b / zoom - focusElement.getY();
                        boolean kx = (focusElement.getWidth() * zoom < visibleRect.c);
                        boolean ky = (focusElement.getY() * zoom - visibleRect.b
                                + focusElement.getHeight() * zoom < visibleRect.d);
                        float r = 0;
                        float b = 0;
                        if (!kx) {
                            if (visibleRect.c / zoom + left > focusElement.getWidth()) {
                                r = focusElement.getWidth() - left;
                            } else {
                                r = visibleRect.c / zoom;
                            }
                        }
                        if (!ky) {
                            if (visibleRect.d / zoom + top > focusElement.getHeight()) {
                                b = focusElement.getHeight() - top;
                            } else {
                                b = visibleRect.d / zoom;
                            }
                        }
                        int newDist = (int) Math.sqrt(Math.pow(e.getX(0) - e.getX(1), 2) +
                                Math.pow(e.getY(0) - e.getY(1), 2));
                        int mark = 1;
                        // whether the pinch indicates zoom out/in
                        if (newDist - lastPinchDistance > 5) {
                            ZoomHandler.setZoom(wordView, true);
                            lastPinchDistance = newDist;
                        } else if (lastPinchDistance - newDist <= 5) {
                            mark = 0;
                        } else {
                            ZoomHandler.setZoom(wordView, false);
                            lastPinchDistance = newDist;
                        }

                        if (mark != 0) {
                            zoom = wordView.getZoom();
                            // After a zoom step the view scrolls so a fitting anchor is centred
                            // within c or d, and otherwise the part seen before stays centred.
                            int sx = (int) (kx ? focusElement.getX() * zoom + (focusElement.getWidth() * zoom - visibleRect.c)
                                    / 2.0F
                                    : (focusElement.getX() + left) * zoom + (r * zoom - visibleRect.c) / 2.0F);
                            int sy = (int) (ky ? focusElement.getY() * zoom
                                    + (focusElement.getHeight() * zoom - visibleRect.d) / 2.0F
                                    : (focusElement.getY() + top) * zoom + (b
                                            * zoom - visibleRect.d) / 2.0F);
                            wordView.scrollTo(sx, sy);
                        }
                    } else {
                        lastPinchDistance = (int) Math.sqrt(Math.pow(e.getX(0) - e.getX(1), 2) +
                                Math.pow(e.getY(0) - e.getY(1), 2));
                    }
                    // Non-zero marks that a pinch happened, for the reset on the next down or up.
                    float dx = x0 - x1;
                    float dy = y0 - y1;
                    pinchOffset = (float) Math.sqrt(dx * dx + dy * dy) / 2.0F;

                    if (wordView.isNormalView()) {
                        return true;
                    }
                } else {
                    if (wordView.isNormalView())
                        return true;
                    // A one-finger move after a long press, drifting more than 50 px horizontally
                    // from the down, outside a table drag, word processor modes 336 and 338 and
                    // read-only view, turns on select status and cancels the pending menu clear.
                    if (!wordView.getFTState().isDragging() && longPressed
                            && Math.abs(touchDownX - (int) e.getX()) > 50
                            && (!ContentTypeUtil.isWPType(wordView.getComponentType())
                            || wordView.getWordProcessor() == null
                            || wordView.getWordProcessor().getDocCurrentMode() != 336
                            && wordView.getWordProcessor().getDocCurrentMode() != 338)
                            && !MainApp.getInstance().isReadOnlyView()) {
                        wordView.setSelectStatus(true);
                        longPressPending = false;
                    }
                }
                break;
            }
            default:
                break;
            }

            wordView.getCaret().getDot();
            // Selection state at the down, read later by onSingleTapConfirmed.
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                pressMode = wordView.isSelectObject() ? 1
                        : (wordView.isSelect() ? 2 : (pendingFlag ? 3 : -1));
            }

            wordView.getMouseManager().handleTouchInput(v, e, event);
            // Scroll mode 0 resets the scroll on up unless a pinch reset ran.
            if (e.getAction() == MotionEvent.ACTION_UP && wordView.getScrollMode() == 0 && !reset) {
                wordView.resetScoll();
            }
            if (e.getAction() == MotionEvent.ACTION_DOWN && wordView.isEditable() && this.touchPhase != 2) {
                if (!ContentTypeUtil.isWPType(wordView.getComponentType()) && !wordView.isSelectObject()) {
                    wordView.getSelectionArray();
                }
                return true;
            }
            return true;
        }

        // Events outside the switch reset scroll on up and end the touch on up or cancel.
        if (action == MotionEvent.ACTION_UP) {
            wordView.resetScoll();
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            onTouchEnd();
        }
        return true;
    }

    /** Registers the mouse handler of the given type (initMouseHandler). */
    public void installMouseHandler(byte type) {
        initMouseHandler(type);
    }
}
