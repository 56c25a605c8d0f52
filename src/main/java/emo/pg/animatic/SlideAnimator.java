/*
 * Drives slide animation from one ValueAnimator used as a clock. Its linear count from 0 to
 * Integer.MAX_VALUE over Integer.MAX_VALUE ms makes the animated value the elapsed milliseconds.
 * Each tick does one of three things: it runs a pending step through the controller's
 * finishOrNext, or refreshes the host while advancing, or, in auto or manual play, maps elapsed
 * time onto a play index and asks the host to draw. play, startAutoPlay, startManual and stop each
 * set the flags advancing, autoPlay, idle and stopped together. dispose cancels the clock, after
 * which tick and the pause calls do nothing.
 */
package emo.pg.animatic;

import android.animation.ValueAnimator;

import emo.pg.model.shape.TextAnimation;

public class SlideAnimator {

    /**
     * Set by requestStep while the clock runs; the next tick consumes it instead of drawing a
     * frame.
     */
    private boolean pendingStep; 
    private AnimaticView host;
    private AnimaticController projector;
    private ValueAnimator animator;
    private boolean advancing;
    private boolean idle = true;
    private float progress;
    private boolean autoPlay;
    private boolean stopped;
    public boolean disposed = false;
    
    /**
     * True while a tick maps a frame; any tick arriving meanwhile skips the mapping.
     */
    private volatile boolean updating = false;
    /**
     * Clock values at the start of the current auto-play step and at its planned end.
     */
    private int startValue = 0;
    private int endValue = 0;

    /**
     * Length of the current step in clock milliseconds; it starts at 1, startAutoPlay sets it, and
     * requestStep(true) sets it back to 1.
     */
    private int frameDuration = 1;

    /**
     * When true, a consumed pending step is followed by host.drawFrame().
     */
    private boolean firstUpdate = true;

    public SlideAnimator(AnimaticView host) {
        this.host = host;
        if (host != null)
            this.projector = host.getProjector();

        // A null interpolator gives linear timing, so the value grows by about one per elapsed
        // millisecond.
        animator = ValueAnimator.ofInt(0, Integer.MAX_VALUE);
        animator.setDuration(Integer.MAX_VALUE);
        animator.setInterpolator(null);
        ValueAnimator.AnimatorUpdateListener al = new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                onAnimationTick(animation);
            }

        };

        animator.addUpdateListener(al);
        // start the initial update
        animator.start();
    }

    private void onAnimationTick(ValueAnimator animation) {

        // A pending step takes the whole tick, and the tick returns without mapping a frame.
        if (pendingStep) {
            projector.finishOrNext();
            pendingStep = false;

            if (firstUpdate && host != null) {
                host.drawFrame();
            }
            // Reset after each consumed step, so setFirstUpdate(false) only suppresses the draw
            // for one step.
            firstUpdate = true;

            return;
        }

        if (advancing) {
            host.refresh();
        } else if (!updating && !idle && !stopped && projector.isInteractive()) {

            // Frame mapping runs only when not idle, not stopped, not already mapping, and the
            // controller is interactive.
            updating = true;

            if (host != null && !host.drawing) {

                int index = (Integer) animation.getAnimatedValue();
                // For example, startValue 2000, frameDuration 500 and clock value 2250 give
                // progress 0.5.
                progress = (float) (index - startValue) / (float) frameDuration;

                // The play index is the controller's start offset scaled by progress; with offset
                // 40 and progress 0.5 it is 20.
                int i = (int) ((projector.getStartOffset()) * progress);

                if (!projector.isRunning()) {
                    projector.setPlayIndex(i);
                    host.tick();
                } else if (i >= projector.getStartOffset() - 1) {
                    startAutoPlay();
                } else {
                    projector.setPlayIndex(i);
                    host.tick();
                }

            }
            updating = false;
        }

    }

    public void requestStep(boolean next) {
        if (next)
            frameDuration = 1;

        // While the clock runs, a forward step waits for the next tick, and requestStep(false)
        // clears one already waiting; otherwise a forward step runs and draws at once.
        if (animator != null && animator.isRunning()) {
            pendingStep = next;
        } else if (next) {
            projector.finishOrNext();
            pendingStep = false;
            if (host != null)
                host.drawFrame();
        }
    }

    public boolean isPendingStep() {
        return pendingStep;
    }

    public void setFirstUpdate(boolean b) {
        firstUpdate = b;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public boolean isStopped() {
        return stopped;
    }

    public boolean isIdle() {
        return idle;
    }

    public float getProgress() {
        return progress;
    }

    public void play() {
        advancing = true;
        autoPlay = false;
        idle = false;
        stopped = false;

        if ((animator != null) && (animator.isPaused())) {
            animator.resume();
        }
    }

    public void startAutoPlay() {
        advancing = false;
        autoPlay = true;
        idle = false;
        stopped = false;
        updating = false;

        pendingStep = false;

        if (projector != null) {

            int startOffset = projector.getStartOffset();

            if (animator != null) {
                // Step length in milliseconds is offset divided by framesPerUnit times 1000; an
                // offset of 60 with a framesPerUnit of 30 gives 2000.
                float duration = (float) startOffset / TextAnimation.framesPerUnit
                        * 1000.0F;

                // Timing is measured from the current clock value, so progress starts at 0 now.
                startValue = (Integer) animator.getAnimatedValue();
                endValue = (int) (startValue + duration);

                frameDuration = endValue - startValue;
            }
        }

    }

    /**
     * Sets the same flags as startAutoPlay but keeps startValue and frameDuration, so progress
     * continues on the stored timing; it also resumes a paused clock.
     */
    public void startManual() {
        advancing = false;
        autoPlay = true;
        idle = false;
        stopped = false;
        updating = false;

        pendingStep = false;

        if ((animator != null) && (animator.isPaused())) {
            animator.resume();
        }
    }

    /**
     * The clock keeps running; ticks stop mapping frames only because idle is now true.
     */
    public void stop() {
        advancing = false;
        idle = true;
        stopped = false;
        autoPlay = false;
        updating = false;
        
        pendingStep = false;
    }

    public void dispose() {
        disposed = true;
        stop();
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        host = null;
    }

    /** True while the clock runs and the animator can take steps. */
    public boolean isReady() {
        return !disposed && animator != null;
    }

    /** Pauses or resumes the clock. */
    public void setPaused(boolean paused) {
        if (animator == null) {
            return;
        }
        // Pauses only a running, unpaused clock, and resumes only a paused one, so repeated calls
        // with the same value do nothing.
        if (paused && animator.isRunning() && !animator.isPaused()) {
            animator.pause();
        } else if (!paused && animator.isPaused()) {
            animator.resume();
        }
    }

    /** Resumes playing the current step from where it was paused. */
    public void resumePaused() {
        setPaused(false);
        startManual();
    }

    /** Resumes the step, its frames following the clock from now. */
    public void resume() {
        setPaused(false);
        startAutoPlay();
    }

    /** Resumes by refreshing the view at once, frame by frame. */
    public void resumeImmediately() {
        setPaused(false);
        play();
    }

    /** Runs one tick of the clock now, as the clock would. */
    public void tick() {
        if (animator != null) {
            onAnimationTick(animator);
        }
    }

    /** Stops and forgets the progress of the step. */
    public void reset() {
        stop();
        progress = 0;
        startValue = 0;
        endValue = 0;
        frameDuration = 1;
        firstUpdate = true;
    }
}
