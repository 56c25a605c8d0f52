package emo.wp.ruler;

import android.view.MotionEvent;
import android.view.View;

/**
 * Base of the ruler's touch handlers (RulerTouchController for the horizontal ruler,
 * RulerController for the vertical one): binds to a RulerView, keeps the items that a touch can
 * grab in a hit tester, follows the ruler's state bits and hands the view's touch events on to
 * the on... callbacks of the subclass.
 */
public abstract class RulerTouchHandler implements View.OnTouchListener {

    /** Movement, in pixels, under which a down and up pair counts as a single tap. */
    private static final float TAP_SLOP = 8.0f; // choice: a tap's slop of 8 pixels

    protected RulerView rulerView;
    protected RulerInfo rulerInfo;
    /** False while a drag keeps the ruler in its moving state; onActionUp sets it back. */
    protected boolean enabled = true;
    /** Colour of the ticks and labels. */
    protected com.android.a.a.g middleColor = com.android.a.a.g.i;
    protected RulerHitTester hitTester = new RulerHitTester();
    /** Paints the ruler's band, the ticks of its unit and the place of a dragged marker. */
    protected RulerPainter painter = new RulerPainter(this);
    /** The state bits last applied (rulerType bits 0x20, 0x40, 0x80); -1 before the first. */
    protected int state = -1;

    private float downX, downY;

    /**
     * Binds the handler to view on the first call (the view's setUI), and gives the background
     * colour of the ruler, which the painting fills the clip and margin areas with.
     */
    public com.android.a.a.g attach(RulerView view) {
        if (view != null && view != this.rulerView) {
            this.rulerView = view;
            this.rulerInfo = view.getERulerInfo();
            this.hitTester.setRuler(view);
            onSetup();
        }
        return com.android.a.a.g.a; // choice: the ruler's background is white
    }

    /** Paints the ruler of view on g. */
    public abstract void bindView(com.android.a.a.p g, View view);

    /** Called once, when the handler is bound to its view. */
    protected abstract void onSetup();

    /** newState is the state now applied, oldState the one before (-1 when reset). */
    protected abstract void onStateChanged(int newState, int oldState);

    public abstract void onData(Object data);

    public abstract void onActionDown(MotionEvent event);

    public abstract void onActionUp(MotionEvent event);

    public abstract void onActionOutside(MotionEvent event);

    public abstract void onSingleTap(MotionEvent event);

    public abstract void onMove(MotionEvent event);

    public abstract void onHover(MotionEvent event);

    public abstract void onPointerDown(MotionEvent event);

    /** Applies the ruler's state bits; the subclass adds or removes the items they ask for. */
    public void applyState(int newState) {
        int oldState = this.state;
        this.state = newState;
        onStateChanged(newState, oldState);
    }

    /**
     * Drops every item and forgets the state, so that the next applyState builds the items again
     * from scratch.
     */
    protected void setupBehavior() {
        this.hitTester.clear();
        this.state = 0;
    }

    /** Takes the ruler data of the view again (show() gives the view new data). */
    public void dispatchRefresh() {
        if (this.rulerView != null) {
            this.rulerInfo = this.rulerView.getERulerInfo();
        }
    }

    /** Drops the items and the state (see setupBehavior). */
    public void dispatchReset() {
        applyState(-1);
    }

    /** Repaints the ruler. */
    public void dispatchDraw() {
        if (this.rulerView != null) {
            this.rulerView.postInvalidate();
        }
    }

    /** Highlights the ruler while the point (x, y) lies on one of its items. */
    protected void hitTest(int x, int y) {
        if (this.rulerView == null) {
            return;
        }
        boolean over = this.hitTester.findItemAt(x, y) != null;
        if (over != this.rulerView.highlighted) {
            this.rulerView.highlighted = over;
            this.rulerView.postInvalidate();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                this.downX = event.getX();
                this.downY = event.getY();
                onActionDown(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                onMove(event);
                return true;
            case MotionEvent.ACTION_UP:
                onActionUp(event);
                if (Math.abs(event.getX() - this.downX) < TAP_SLOP
                        && Math.abs(event.getY() - this.downY) < TAP_SLOP) {
                    onSingleTap(event);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                onActionUp(event);
                return true;
            case MotionEvent.ACTION_OUTSIDE:
                onActionOutside(event);
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                onPointerDown(event);
                return true;
            case MotionEvent.ACTION_HOVER_MOVE:
                onHover(event);
                return true;
            default:
                return false;
        }
    }
}
