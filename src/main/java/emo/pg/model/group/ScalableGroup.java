package emo.pg.model.group;

import emo.editor.control.ViewController;

/**
 * A group of slide shapes that is scaled with the slide size.
 */
public interface ScalableGroup {

    /** Scales the positions and sizes of the shapes by the factors. */
    void scale(float factorX, float factorY, ViewController view);
}
