package emo.main;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * Screen sizes in pixels as {height, width}: the whole screen, and the part the app may use
 * (without the system bars).
 */
public class AndroidScreenUtil {

    /** The whole screen, {height, width}. */
    public static int[] getScreenHeightWidth(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        return new int[]{size.y, size.x};
    }

    /** The part of the screen the app draws in, {height, width}. */
    public static int[] getDisplayHeightWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.heightPixels, dm.widthPixels};
    }
}
