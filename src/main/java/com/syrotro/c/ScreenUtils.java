/*
 * Measures screen dimensions in pixels. Status bar and navigation bar heights come from system
 * dimension resources, and display sizes come from WindowManager. getContentHeight combines these
 * to estimate the height left for app content. The two bar-height helpers return 0 when their
 * resource cannot be resolved.
 */
package com.syrotro.c;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Field;

public class ScreenUtils {

    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        try {
            // Reflection reads the internal status_bar_height field to get a resource id. Any
            // failure here is caught and logged, and the method returns 0.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    /**
     * 导航栏高度
     * 资源有名字 navigation_bar_height
     */
    public static int getNavigationBarHeight(Context context) {

        // getIdentifier returns 0 when no such resource exists, which is why the id is checked
        // with > 0.
        int nav_id = context.getResources().getIdentifier("navigation_bar_height","dimen","android");
        if(nav_id > 0){
            return context.getResources().getDimensionPixelSize(nav_id);
        }

        return 0;
    }

    /**
     * 返回 {高度, 宽度}
     */
    public static int[] getScreenHeightWidth(Context context) {
        int[] res = new int[2];
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // Index 0 holds the height and index 1 holds the width, the reverse of the usual
        // width-height order.
        res[0] = outMetrics.heightPixels;
        res[1] = outMetrics.widthPixels;
        return res;
    }


    public static int getRealScreenHeight(Context context) {
        WindowManager windowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);

        Point screenSize = new Point();
        int SDK_INT = Build.VERSION.SDK_INT;
        Display defaultDisplay = windowManager.getDefaultDisplay();
        // getRealSize, available from API 17, includes system decoration areas. Older releases
        // fall back to getSize.
        if (SDK_INT >= 17) {
            defaultDisplay.getRealSize(screenSize);
        }else {
            defaultDisplay.getSize(screenSize);
        }

        return screenSize.y;
    }


    // 显示高度与真实高度之差接近状态栏(或状态栏加导航栏)时直接用显示高度
    public static int getContentHeight(Context context) {
        // Example: real height 1920, display height 1800, status bar 60. Then sub = |1920 - 1800 -
        // 60| = 60. With a 60-pixel navigation bar, sub2 = 0.
        int sub = Math.abs(getRealScreenHeight(context) - getScreenHeightWidth(context)[0]
                - getStatusBarHeight(context));

        int sub2 = Math.abs(getRealScreenHeight(context) - getScreenHeightWidth(context)[0]
                - getStatusBarHeight(context) - getNavigationBarHeight(context));

        // In the example above, sub2 < 10, so the display height of 1800 is returned. The
        // threshold of 10 pixels allows for small rounding differences. Each helper is called
        // again on every use, and nothing is cached.
        if(sub <10 || sub2 <10){
            return getScreenHeightWidth(context)[0];
        }
        // Reached when neither bar combination explains the gap; the result subtracts both bars
        // from the real height.
        return getRealScreenHeight(context) - getStatusBarHeight(context) - getNavigationBarHeight(context);
    }

}
