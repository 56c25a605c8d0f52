package emo.display.common;

import emo.commonkit.MeasureUtil;

/**
 * Distances of the word processor's revision (track change) bars, in points of the page.
 */
public interface LayoutConstants2 {

    /** Nine points in pixels: the step of the bars' margin area. */
    float scaledWidth = MeasureUtil.pixelsPerPoint * 9.0F;

    /** How far the revision bar stands left of a page's text. */
    float trackLineOffset = 9.0F;

    /** The same distance, as the root view takes it off its paint origin. */
    float offset = trackLineOffset;

    /** The gap between a section's edge and the bar painted along it. */
    float trackLineGap = 3.0F;
}
