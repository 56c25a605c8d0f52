package emo.ebeans;

import com.android.a.a.g;

/**
 * Colours of the sheet view.
 */
public class Colors {

    public static final g SHEET_BACKGROUND = ThemeColors.sheetBackground;
}
