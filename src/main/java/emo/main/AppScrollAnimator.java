/*
 * Drives auto-scrolling near a view's edges: while the pointer position lies within a margin of
 * the view's range, it repeatedly animates a short move toward that edge. startScroll posts a
 * message, and handleMessage checks the down event through the Callback. It then builds vertical
 * and horizontal animators from the position last given to setCurrentPosition and plays them
 * together. When a cycle ends it calls scrolledOnce and reposts the same message, so the loop runs
 * until checkDownEvent fails or the position leaves the margins.
 */
package emo.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.animation.LinearInterpolator;

import com.syrotro.office.base.R;

import java.util.Objects;

public class AppScrollAnimator implements Handler.Callback {
    /**
     * Scales how deep the position is inside a margin into the distance of one cycle: 5 units past
     * the margin edge scroll 15.
     */
    private static final int SCROLL_SPEED_RATE = 3;
    private static final TimeInterpolator interpolator = new LinearInterpolator();
    /**
     * One cycle lasts this many milliseconds, and with the linear interpolator the move is spread
     * evenly over it.
     */
    private static final int ANIMATOR_DURATION = 300;
    /**
     * Margin inside each end of the view range, read once from a dimension resource at
     * construction.
     */
    private final float offset;
    /**
     * Created with the constructing thread's Looper, so the constructor must run on a thread that
     * has one, and scroll messages are handled there.
     */
    private Handler handler;

    private final Callback callback;
    private float currentX;
    private float currentY;
    /**
     * The current cycle's animator, or null between cycles; the end listener clears it before
     * posting the next message.
     */
    private Animator scrollAnimator;
    private static final int MESSAGE_SCROLL = 11111;

    /**
     * A null callback fails at once, and the margin is read from the callback's Context, so
     * getContext must already return a usable Context here.
     */
    public AppScrollAnimator(Callback callback) {
        Objects.requireNonNull(callback, "参数callback不能是null！");
        this.callback = callback;
        handler = new Handler(this);
        Context context = callback.getContext();
        Resources resources = context.getResources();
        // 视图边缘向内留出的区域，位置进入该区域时开始自动滚动
        this.offset = resources.getDimension(R.dimen.size_10_cm) / 20;
    }

    /**
     * Returns one horizontal cycle's animator, or null when the position is between the margins or
     * the range is not wider than two margins. The distance is signed: with range [0, 1000] and
     * margin 20, x = 5 gives (5 - 20) * 3 = -45 and x = 1000 gives (1000 - 980) * 3 = 60.
     */
    private ValueAnimator createHorScrollAnimator() {
        float[] viewRangeX = callback.getViewRangeX();
        float minX = viewRangeX[0];
        float maxX = viewRangeX[1];
        float start = minX + offset;
        float end = maxX - offset;
        if ((currentX < start || currentX > end) && start < end) {
            float scroll = 0;
            if (currentX < start) {
                scroll = (currentX - start) * SCROLL_SPEED_RATE;
            } else if (currentX > end) {
                scroll = (currentX - end) * SCROLL_SPEED_RATE;
            }
            if (scroll != 0) {
                ValueAnimator animator = ValueAnimator.ofFloat(0, scroll);
                animator.setDuration(ANIMATOR_DURATION);
                animator.setInterpolator(interpolator);
                // Sends each frame's increment, so the moves add up to the full distance; frames
                // while paused are skipped but prevScrollX still advances, so that distance is
                // dropped, not deferred.
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    private float prevScrollX = 0;
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        float scrollX = (Float) valueAnimator.getAnimatedValue();
                        if (!callback.shouldPause()) {
                            callback.viewMoveBy(scrollX - prevScrollX, 0);
                        }
                        prevScrollX = scrollX;
                    }
                });
                return animator;
            }
        }
        return null;
    }

    /**
     * Vertical twin of createHorScrollAnimator, using the Y range and position and moving only
     * along y.
     */
    private ValueAnimator createVerScrollAnimator() {
        float[] viewRangeY = callback.getViewRangeY();
        float minY = viewRangeY[0];
        float maxY = viewRangeY[1];
        float start = minY + offset;
        float end = maxY - offset;
        if ((currentY < start || currentY > end) && start < end) {
            float scroll = 0;
            if (currentY < start) {
                scroll = (currentY - start) * SCROLL_SPEED_RATE;
            } else if (currentY > end) {
                scroll = (currentY - end) * SCROLL_SPEED_RATE;
            }
            if (scroll != 0) {
                ValueAnimator animator = ValueAnimator.ofFloat(0, scroll);
                animator.setDuration(ANIMATOR_DURATION);
                animator.setInterpolator(interpolator);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    private float prevScrollY = 0;
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        float scrollY = (Float) valueAnimator.getAnimatedValue();
                        if (!callback.shouldPause()) {
                            callback.viewMoveBy(0, scrollY - prevScrollY);
                        }
                        prevScrollY = scrollY;
                    }
                });
                return animator;
            }
        }
        return null;
    }

    /**
     * Applies the same margin test as createHorScrollAnimator but ignores canHorScroll.
     */
    public boolean canHorAutoScroll() {
        float[] viewRangeX = callback.getViewRangeX();
        float minX = viewRangeX[0];
        float maxX = viewRangeX[1];
        float start = minX + offset;
        float end = maxX - offset;
        return (currentX < start || currentX > end) && start < end;
    }

    /**
     * Vertical counterpart of canHorAutoScroll, ignoring canVerScroll.
     */
    public boolean canVerAutoScroll() {
        float[] viewRangeY = callback.getViewRangeY();
        float minY = viewRangeY[0];
        float maxY = viewRangeY[1];
        float start = minY + offset;
        float end = maxY - offset;
        return (currentY < start || currentY > end) && start < end;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MESSAGE_SCROLL) {
            // A cycle is already under way, so this message is dropped; that cycle's end listener
            // posts the next one with its own down-event data.
            if (scrollAnimator != null && scrollAnimator.isRunning()) {
                return true;
            }

            // The payload is the {time, pointerId} array boxed in startScroll; the casts unbox it.
            Object[] downEventInfo = ((Object[]) msg.obj);
            long downTime = (long) downEventInfo[0];
            int pointerId = (int) downEventInfo[1];
            // If the down event no longer checks out, nothing starts and nothing is reposted,
            // which ends the loop.
            if (callback.checkDownEvent(downTime, pointerId)) {
                boolean b1 = callback.canVerScroll();
                ValueAnimator animator1 = b1 ? createVerScrollAnimator() : null;
                boolean b2 = callback.canHorScroll();

                ValueAnimator animator2 = b2 ? createHorScrollAnimator() : null;
                // When both axes are inside their margins, they scroll diagonally in one
                // AnimatorSet; with neither, no listener is added and the loop ends.
                if (animator1 != null && animator2 != null) {
                    AnimatorSet scrollAnimatorSet = new AnimatorSet();
                    scrollAnimatorSet.playTogether(animator1, animator2);
                    scrollAnimator = scrollAnimatorSet;
                } else if (animator1 != null) {
                    scrollAnimator = animator1;
                } else if (animator2 != null) {
                    scrollAnimator = animator2;
                } else {
                    scrollAnimator = null;
                }

                if (scrollAnimator != null) {
                    // Reposting the same payload makes the next cycle recheck the event and
                    // recompute distances from the position at that time.
                    scrollAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            scrollAnimator = null;
                            callback.scrolledOnce();
                            handler.obtainMessage(MESSAGE_SCROLL, downEventInfo).sendToTarget();
                        }
                    });
                    scrollAnimator.start();
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Only stores the coordinates; a running cycle keeps its computed distance, and the new values
     * apply from the next cycle.
     */
    public void setCurrentPosition(float currentX, float currentY) {
        this.currentX = currentX;
        this.currentY = currentY;
    }

    /**
     * Starts the loop asynchronously; time and pointerId are boxed into the message and handed to
     * checkDownEvent on every cycle.
     */
    public void startScroll(long time, int pointerId) {
        handler.obtainMessage(MESSAGE_SCROLL, new Object[]{time, pointerId}).sendToTarget();
    }

    /**
     * Host hooks: the range getters return {min, max} arrays read at index 0 and 1, viewMoveBy
     * receives per-frame deltas, and checkDownEvent decides whether each cycle may run.
     */
    public interface Callback {
        Context getContext();
        float[] getViewRangeY();
        float[] getViewRangeX();
        boolean shouldPause();
        void viewMoveBy(float x, float y);
        boolean canHorScroll();
        boolean canVerScroll();
        void scrolledOnce();
        boolean checkDownEvent(long downEvents, int pointerId);
    }

}
