package emo.fc.util;

import emo.simpletext.model.AttributeUtils;

/**
 * Builds the border setting of a paragraph or a run (the attribute array that
 * STAttrStyleManager.setBorderSetting stores): the shadow flag and the distances between the
 * border lines and the text. The loaders keep one and clear it before each border they read.
 */
public class DrawingState {

    /** Keys of the border setting, as STAttrStyleManager reads them. */
    private static final int SHADOW = -15;
    private static final int APPLY_TO_OTHER_PAGE = -19;
    private static final int APPLY_TO_FIRST_PAGE = -20;
    private static final int DISTANCE_FROM = -22;
    private static final int DISTANCE_BOTTOM = -23;
    private static final int DISTANCE_TOP = -24;
    private static final int DISTANCE_RIGHT = -25;
    private static final int DISTANCE_LEFT = -26;

    private short[] attrs;

    /**
     * capacity: the number of shorts the callers expect the setting to take; the array grows as
     * keys are set, so it is only a hint.
     */
    public DrawingState(int capacity) {
        clear();
    }

    /** Forgets everything set so far. */
    public void clear() {
        attrs = new short[0];
    }

    /** Whether the border casts a shadow. */
    public void setShadow(boolean shadow) {
        attrs = AttributeUtils.setAttr(attrs, SHADOW, shadow ? 1 : 0);
    }

    /** The shadow of a run's border: set when the border has a shadow type other than none. */
    public void setVisibleFlag(boolean visible) {
        setShadow(visible);
    }

    /** A page border drawn on the first page only. */
    public void setFirstPageOnly(boolean firstOnly) {
        attrs = AttributeUtils.setAttr(attrs, APPLY_TO_FIRST_PAGE, 1);
        attrs = AttributeUtils.setAttr(attrs, APPLY_TO_OTHER_PAGE, firstOnly ? 0 : 1);
    }

    /** A page border drawn on every page but the first. */
    public void setExceptFirstPage(boolean exceptFirst) {
        attrs = AttributeUtils.setAttr(attrs, APPLY_TO_FIRST_PAGE, exceptFirst ? 0 : 1);
        attrs = AttributeUtils.setAttr(attrs, APPLY_TO_OTHER_PAGE, 1);
    }

    /** What the border distances are measured from: 0 the text, 1 the page edge. */
    public void setMeasureFrom(int from) {
        attrs = AttributeUtils.setAttr(attrs, DISTANCE_FROM, from);
    }

    /** The distance between the top line and the text, in points. */
    public void setTopMargin(float points) {
        attrs = AttributeUtils.setAttr(attrs, DISTANCE_TOP, (int) (points * 100f));
    }

    /** The distance between the left line and the text, in points. */
    public void setLeftMargin(float points) {
        attrs = AttributeUtils.setAttr(attrs, DISTANCE_LEFT, (int) (points * 100f));
    }

    /** The distance between the bottom line and the text, in points. */
    public void setBottomMargin(float points) {
        attrs = AttributeUtils.setAttr(attrs, DISTANCE_BOTTOM, (int) (points * 100f));
    }

    /** The distance between the right line and the text, in points. */
    public void setRightMargin(float points) {
        attrs = AttributeUtils.setAttr(attrs, DISTANCE_RIGHT, (int) (points * 100f));
    }

    /** The setting built so far, as a new array. */
    public short[] toArray() {
        short[] copy = new short[attrs.length];
        System.arraycopy(attrs, 0, copy, 0, attrs.length);
        return copy;
    }
}
