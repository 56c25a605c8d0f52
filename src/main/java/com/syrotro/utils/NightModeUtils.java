/*
 * Reports whether the context's configuration is in night UI mode by masking uiMode with the night
 * mask and comparing it to the night-yes value. Any exception yields false.
 */
package com.syrotro.utils;

import android.content.Context;
import android.content.res.Configuration;

public class NightModeUtils {
    // 是否夜间模式
    public static boolean isNightMode(Context context) {
        try {
            int ui_mode =
                    context.getResources().getConfiguration().uiMode
                            & Configuration.UI_MODE_NIGHT_MASK;
            ui_mode = ui_mode & Configuration.UI_MODE_NIGHT_MASK;
            return ui_mode == Configuration.UI_MODE_NIGHT_YES;
        } catch (Exception e) {
        }
        return false;
    }

}
