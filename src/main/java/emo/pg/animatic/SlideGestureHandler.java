/*
 * Turns touches on a SlideView into slide-show commands for an AnimaticController, and the
 * constructor registers itself as the view's gesture listener. A fling passes its raw start and
 * end points to handleSwipe. A single tap is placed into a left third, a right third or a middle
 * box of the animator's bounds. Then, in order, it may pause or cancel an auto show, run a shape
 * action, cancel, show the last-page tip, or step forward or back. After release the controller is
 * null, so taps and flings return false.
 */
package emo.pg.animatic;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.android.a.a.g;
import com.android.a.a.ae;
import com.android.a.a.ag;
import com.android.a.a.d.i;
import com.syrotro.office.base.R;

import java.util.ArrayList;

import emo.editor.control.EditableObject;
import emo.pg.model.group.Slide;

/**
 * 处理手势
 */
public class SlideGestureHandler extends ReleasableHandler implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {
    protected Slide model;
    protected ArrayList<com.android.a.a.d.i> boundsList;
    protected ArrayList<Float> scaleList;
    protected com.android.a.a.g selectedShape;
    protected ArrayList<com.android.a.a.g> shapeList;

    /**
     * Reused rectangle, reset by setModel.
     */
    protected com.android.a.a.d.i tempRect = new com.android.a.a.d.i();
    protected SlideView slideView;
    protected AnimaticController player;
    /**
     * Starts at construction time, so a tap within 100 ms of construction does not step.
     */
    private long lastTapTime = System.currentTimeMillis();
    private int hitIndex;
    private com.android.a.a.ag hitBounds;

    private boolean touchHandled;

    public SlideGestureHandler(AnimaticController controller, SlideView view) {
        this.slideView = view;
        this.player = controller;
        view.setGestureListener(this);
    }

    /**
     * Scans the controller's frames and keeps a selectable frame whose bounds contain the point
     * shifted by the origin. The result is stored in hitIndex, hitBounds and touchHandled. Among
     * several hits, the frame with the higher position in its container wins. On a tie, the frame
     * scanned later wins, which is the one with the lower array index.
     */
    private void hitTestShapes(SlideView view, int x, int y) {
        com.android.a.a.ag[] shapes = player.getBounds2();
        if ((shapes == null) || (!player.isReady()))
            return;
        // index of the hit frame that currently lies on top
        int topIndex = -1;
        for (int i = shapes.length - 1; i >= 0; i--) {
            EditableObject frame = player.getFrames()[i];
            if (!player.canSelect(frame))
                continue;
            int originX = player.getOffsetX3();
            int originY = player.getOriginY();
            // With the origin at (0,0) the getBounds5 check is skipped; otherwise the raw point
            // must also lie inside it.
            if ((((originX == 0) && (originY == 0)) || (player.getBounds5().isInside(x, y)))
                    && (shapes[i] != null) && shapes[i].contains(x - originX, y - originY)) {
                touchHandled = true;
                hitBounds = shapes[i];
                hitIndex = frame.getIndex();
                if (topIndex != -1) {
                    // Both frames' containers are cast to ShapeGroup2 to compare their positions.
                    int zOrder = ((emo.pg.model.group.ShapeGroup2) frame.getContainer()).indexOf(frame);
                    EditableObject topFrame = player.getFrames()[topIndex];
                    // keep the earlier hit when it lies above this one
                    if (((emo.pg.model.group.ShapeGroup2) topFrame.getContainer()).indexOf(topFrame) > zOrder) {
                        hitBounds = shapes[topIndex];
                        hitIndex = topFrame.getIndex();
                        continue;
                    }
                }
                topIndex = i;
            }
        }
    }

    @Override
    public void release() {
        if (boundsList != null) {
            boundsList.clear();
            boundsList = null;
        }
        if (shapeList != null) {
            shapeList.clear();
            shapeList = null;
        }
        if (scaleList != null) {
            scaleList.clear();
            scaleList = null;
        }
        selectedShape = null;
        tempRect = null;
        player = null;
        slideView = null;
    }

    /**
     * Clears touchHandled only; the view argument is not read.
     */
    public void resetTouchState(View view) {
        touchHandled = false;
    }

    protected void setModel(Slide mModel) {
        model = mModel;
        if (shapeList != null)
            shapeList.clear();
        if (boundsList != null)
            boundsList.clear();
        if (scaleList != null)
            scaleList.clear();
        tempRect.reset();
    }

    /**
     * Clears the cached lists; with force it also calls getFontIndex on the model, so a model must
     * have been set through setModel.
     */
    public void reset(boolean force) {
        if (boundsList != null)
            boundsList.clear();
        if (shapeList != null)
            shapeList.clear();
        if (scaleList != null)
            scaleList.clear();
        if (force) {
            model.getFontIndex();
        }
    }

    public com.android.a.a.d.i getTempRect() {
        return tempRect;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent startEvent, MotionEvent endEvent, float velocityX, float velocityY) {
        if (player == null)
            return false;

        // Raw screen coordinates are passed, not view-local ones.
        player.handleSwipe(startEvent.getRawX(), startEvent.getRawY(), endEvent.getRawX(), endEvent.getRawY());

        return true;
    }

    @Override
    public void onLongPress(MotionEvent event) {

    }


    @Override
    public boolean onScroll(MotionEvent startEvent, MotionEvent endEvent, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent event) {
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {

        if (player == null) {
            return false;
        }

        com.android.a.a.ae layoutRect = player.getAnimator().getBounds();
        int viewWidth = layoutRect.c;
        int viewHeight = layoutRect.d;

        int x = (int) event.getX() - layoutRect.a;
        int y = (int) event.getY() - layoutRect.b;

        // 是否点击在左侧区域
        boolean leftMove = x <= viewWidth / 3;
        // 是否点击在中间区域
        boolean mid = (x > viewWidth / 3) && (x < viewWidth - viewWidth / 3) && (y > viewHeight / 4) && (y < viewHeight - viewHeight / 4);
        // 是否点击在右侧区域
        boolean rightMove = x >= viewWidth - viewWidth / 3;

        // In auto mode with play type 2, a tap only pauses (middle) or cancels (elsewhere, when a
        // previous step exists), and nothing further runs.
        if (player.autoMode && player.getDocument5().getPlaySettings().getPlayType() == 2) {
            if (mid) {
                if (player.getCallback() != null) {
                    player.getCallback().onPause();
                }
            } else if (player.hasPrevStep() && player.getCallback() != null) {
                player.getCallback().onCancel();
            }
            return true;
        }
        touchHandled = false;
        // Shape hit testing uses raw coordinates, while the zones use coordinates relative to the
        // animator's bounds.
        hitTestShapes(null, (int) event.getRawX(), (int) event
                .getRawY());

        int eventType = player.hitTest(0, (int) event.getRawX(), (int) event.getRawY());

        // Hit types 1 and 3 run handleAction with the left-zone flag; a result of 0 ends the tap,
        // and any other result falls through to the zone checks.
        if ((eventType == 1) || (eventType == 3)) {
            int result = player.handleAction(0, leftMove);
            if (result == 0)
                return true;
        }
        if (mid) {
            if (player.getCallback() != null) {
                player.getCallback().onCancel();
            }
            return true;
        }
        if (player.isSuspended()) {
            if (player.getCallback() != null) {
                player.getCallback().onCancel();
            }
            return true;
        }

        // This check comes before the left-zone backward step, so a tap less than 100 pixels from
        // the view's left edge moves forward instead.
        if (event.getX() < 100.0F) {
            player.finishOrNext();
            return true;
        }

        if (rightMove) {
            // On the last page the tip shows when there are no steps, or when the last step is
            // already at its end; a hidden next page also shows it.
            if ((player.getActiveIndex() + 1 >= player.getPageOffsets().length) && (
                    player.getTotalSteps() <= 0 || (player.isLastStep() && player.isAtEnd()))) {
                player.showTip(R.string.yozo_pg_play_last_tip);
                return true;
            }

            if (player.isHiddenFrom(player.getActiveIndex() + 1)) {
                player.showTip(R.string.yozo_pg_play_last_tip);
                return true;
            }
        }
        // Taps within 100 ms of the last one that got this far are ignored, yet still reset the
        // timer; taps that returned earlier never update it.
        if (System.currentTimeMillis() - lastTapTime > 100) {
            if (rightMove) {
                if (player.getAnimator() != null) {
                    if (player.getPlayMode() == 2) {
                        player.saveLocked();
                    }
                    // The forward step goes through the animator, which defers it to the next
                    // clock tick while the clock runs.
                    player.getAnimator().animator.requestStep(true);
                }
            } else if (leftMove) {
                player.previousStep();
            }
        }
        lastTapTime = System.currentTimeMillis();
        return true;
    }


}
