package emo.ui.sizes;

import com.syrotro.office.base.R;

import emo.ebeans.ThemeColors;
import emo.main.MainApp;
import emo.main.SystemConfig;

public interface SheetSizes {

    int fontSize = ThemeColors.roundScale(4);
    /**
     * Zero when the tab bar is hidden; otherwise MainApp's instance must already exist when this
     * interface initializes.
     */
    int sheetBarHeight = SystemConfig.isShowSheetTabBar ? MainApp.getInstance().getResources().getDimensionPixelSize(R.dimen.ss_sheetbar_height) : 0;
    int rowHeaderWidth = ThemeColors.roundScale(21);
    /** The strip at the bottom of the sheet, which the horizontal scroll bar and the tabs share. */
    int bottomBarHeight = sheetBarHeight;
    /** The width of the vertical scroll bar. */
    int verticalBarWidth = ThemeColors.roundScale(12);
    /** The bar between split or frozen panes; the panes beyond it start that far on. */
    int splitBarSize = ThemeColors.roundScale(4);
    int splitGap = splitBarSize;
    int dividerWidth = splitBarSize;
}
