package emo.simpletext.control;

/**
 * Pointer points and flags for one STWord. globalActive and handlingFlag are static, so every
 * instance shares them.
 */
public class MouseInfo {

    private com.android.a.a.ac anchorPoint = new com.android.a.a.ac();
    private com.android.a.a.ac caretPoint = new com.android.a.a.ac();
    private com.android.a.a.ac dragPoint = new com.android.a.a.ac();
    private com.android.a.a.ac releasePoint = new com.android.a.a.ac();
    private byte mode = 0;
    private STWord view;
    private boolean enabled = true;
    private boolean keepCaret;
    private boolean inverted = false;
    private boolean locked;
    private boolean dirty;

    private static boolean globalActive;
    private static boolean handlingFlag;

    public MouseInfo(STWord view) {
        this.view = view;
    }

    public static boolean isGlobalActive() {
        return globalActive;
    }

    public com.android.a.a.ac getAnchorPoint() {
        return anchorPoint;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    /**
     * Stores the given object itself, so later changes to that point move the anchor.
     */
    public void setAnchorPoint(com.android.a.a.ac point) {
        this.anchorPoint = point;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Returns null when there is no view or the view has no view state.
     */
    public MVInfo getMVInfo(){
        return view != null && view.getViewState() != null ?
        		view.getViewState().getMVInfo() : null;
    }
    
    public void setCaretPoint(com.android.a.a.ac point) {
        this.caretPoint = point;
    }

    public void setInverted(boolean b) {
        this.inverted = b;
    }

    public com.android.a.a.ac getCaretPoint() {
        return caretPoint;
    }
    
    public void setKeepCaret(boolean flag) {
        this.keepCaret = flag;
    }

    public byte getMode() {
        return mode;
    }

    /**
     * Also sets the shared globalActive, so locking or unlocking any instance changes what
     * isGlobalActive reports for all of them.
     */
    public void setLocked(boolean b) {
        this.locked = b;
        globalActive = locked;
    }

    public void setHandlingFlag(boolean b) {
        handlingFlag = b;
    }

    /** Whether an event is being handled (the shared flag setHandlingFlag sets). */
    public static boolean isHandlingFlag() {
        return handlingFlag;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setDirty(boolean b) {
        this.dirty = b;
    }

    public boolean isInverted() {
        return inverted;
    }


    public void setGlobalActive(boolean flag) {
        globalActive = flag;
    }

    /**
     * After reset, getAnchorPoint and getCaretPoint return null, and getViewInfo returns null.
     */
    public void reset() {
        anchorPoint = null;
        view = null;
        caretPoint = null;
        dragPoint = null;
        releasePoint = null;
    }


    // ---- Points and flags of the current touch, under the names the touch handlers use.

    private boolean touching;
    private boolean longPress;
    private boolean committed;
    private boolean moved;

    /** The hit-test state of the view under the finger (dragging, pending, mode). */
    public MVInfo getState() {
        return getMVInfo();
    }

    /** The point that decides the pointer's type (the current point). */
    public com.android.a.a.ac getMouseType() {
        return getCaretPoint();
    }

    public void setMouseType(com.android.a.a.ac point) {
        setCaretPoint(point);
    }

    public boolean isSelectTextMode() {
        return getMode() != 0;
    }

    /** The caret goes back to the touch point unless it is to be kept where it is. */
    public boolean needsCaretReset() {
        return !keepCaret;
    }

    public void setTouching(boolean touching) {
        this.touching = touching;
    }

    public boolean isTouching() {
        return touching;
    }

    public void setLongPress(boolean longPress) {
        this.longPress = longPress;
    }

    public boolean isLongPress() {
        return longPress;
    }

    public void setCommitted(boolean committed) {
        this.committed = committed;
    }

    public boolean isCommitted() {
        return committed;
    }

    public void setMoved(boolean moved) {
        this.moved = moved;
    }

    public boolean isMoved() {
        return moved;
    }

    // ---- the names the word processor's touch controller uses

    /** Drops the state kept for the pointer (dispose). */
    public void release() {
        reset();
    }

    /** Keeps the pointer's current point (setCurrentPoint). */
    public void setPoint(com.android.a.a.ac point) {
        setCaretPoint(point);
    }

    /** Whether the pointer is down (setTouching). */
    public void setPressed(boolean pressed) {
        setTouching(pressed);
    }

    /** Whether a press is still going on (isTouching). */
    public boolean isBusy() {
        return isTouching();
    }

    /** Same as isSelectTextMode: true while the touch selects text. */
    public boolean isSelecting() {
        return isSelectTextMode();
    }

    private boolean cellSelecting;

    /** Whether the touch selects table cells. */
    public void setCellSelecting(boolean cellSelecting) {
        this.cellSelecting = cellSelecting;
    }

    public boolean isCellSelecting() {
        return cellSelecting;
    }

}
