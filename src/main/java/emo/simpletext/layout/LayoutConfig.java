package emo.simpletext.layout;

import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.TextModel;

/**
 * The layout context a text root lays its blocks out with, together with the attribute filter it
 * reads page and paragraph settings through and the way its background is filled.
 */
public class LayoutConfig extends LayoutContext {

    /** Which page and paragraph attributes are read (the style managers' shared filter). */
    public TextModel attrContext = STAttrStyleManager.attrFilter;

    /** 0 the background is painted as set, 1 it is stretched over the whole frame. */
    public int fillMode;

    /** Top margin of the items of the presentation's slide list, set for the screen's orientation. */
    public static int itemTopMargin;
}
