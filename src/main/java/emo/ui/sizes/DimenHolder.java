/*
 * Exposes SheetSizes.sheetBarHeight, which is zero when the tab bar is hidden.
 */
package emo.ui.sizes;

public class DimenHolder {

    public static final int sheetBarHeight = SheetSizes.sheetBarHeight;

}
