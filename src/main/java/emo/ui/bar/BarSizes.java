package emo.ui.bar;

import emo.ui.sizes.SheetSizes;

/**
 * Heights of the bars around the sheet.
 */
public interface BarSizes {

    /** The bar at the bottom of the sheet: the sheet tab bar, or nothing when it is hidden. */
    int bottomBarHeight = SheetSizes.bottomBarHeight;
}
