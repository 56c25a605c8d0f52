package emo.pg.animatic;

import android.view.KeyEvent;
import android.view.View;

import java.util.Hashtable;

import emo.editor.control.EditableObject;

/**
 * Operations the play activity and gesture code need from a slide show player.
 */
public interface PlayController {

    void start();

    void back();

    void onKey(int keyCode, KeyEvent event);

    void setListener(AnimaticController.PlayListener listener);

    EditableObject[] getSlides();

    int getSlideCount();

    boolean isPlaying();

    /**
     * Returns the view that renders the slides; the activity casts it to SlideView.
     */
    View getView2();

    int getCurrentStep();

    int getStepIndex(int step);

    boolean isFinished();

    Hashtable<Integer, Integer> getStepMap();

    boolean isRunning();



    /** The shapes of the page being played. */
    EditableObject[] getShapes();
    /** The play mode (how the show advances). */
    int getMode();
    boolean isPaused();
    /** The step the current page's animations start counting from. */
    int baseInt();
    /** True while input is not taken (a step is being built). */
    boolean isBlocked();
}
