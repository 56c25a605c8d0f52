package emo.wp.layout;

import emo.i.i.layout.AbstractMeasurer;

/**
 * The paint context that a root view or a frame layout engine starts with until the document
 * gives it another: it measures as AbstractMeasurer does, at scale 1.
 */
public class DefaultPaintContext extends AbstractMeasurer {
}
