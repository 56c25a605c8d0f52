/*
 * Scaled pixel gaps and paddings for layout, each computed once through ThemeColors.roundScale
 * when the interface is first initialized. Alias fields copy an earlier constant, so changing the
 * source value changes them too.
 */
package emo.ui.metrics;

import emo.ebeans.ThemeColors;

public interface LayoutConstants {
    int smallGap = ThemeColors.roundScale(12);
    int gap = ThemeColors.roundScale(16);
    int largeGap = ThemeColors.roundScale(24);
    int padding = ThemeColors.roundScale(16);
    int sectionGap = largeGap;
    int blockPadding = padding;
    int innerGap = gap;
    int rowSpacing = sectionGap;
    int labelGap = ThemeColors.roundScale(14);
    int compactGap = ThemeColors.roundScale(12);
    int cellPadding = ThemeColors.roundScale(16);
    /**
     * Sums values that are already scaled, so rounding happens per term: roundScale(16) +
     * roundScale(24) + roundScale(16), which may differ from scaling 56 at once.
     */
    int totalPadding = cellPadding + rowSpacing + blockPadding;
    int toolbarPadding = ThemeColors.roundScale(16);
    int dialogGap = ThemeColors.roundScale(24);
    int toolbarInset = toolbarPadding;
    int dialogInset = dialogGap;
    int innerGapAlias = innerGap;
    int rowSpacingAlias = rowSpacing;
    int toolbarInsetAlias = toolbarInset;
    int dialogInsetAlias = dialogInset;
    int tabGap = ThemeColors.roundScale(12);
    int tabOffset = ThemeColors.roundScale(13);
    int panelGap = ThemeColors.roundScale(20);
    int tinyGap = ThemeColors.roundScale(3);
    int tinyGapAlias = tinyGap;
    int microGap = ThemeColors.roundScale(4);

    /** Space a horizontal ruler leaves at its view's ends (padding, then gap). */
    int horizontalPadding = padding;
    int horizontalGap = ThemeColors.roundScale(8);

    /** Origin of a ruler's scale in its view. */
    int layoutX = 0;
    int layoutY = 0;
}
