package com.syrotro.pdf.ui.widget;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.syrotro.office.R;

public class WidgetUtil {

    private WidgetUtil() {
    }


    /**
     * which indexes R.styleable.custom_styles; an out-of-range value throws. Opaque black is used
     * if the attribute is unset.
     */
    public static int getThemeStyledColor(Context context, int which) {
        int[] attrs = new int[]{R.styleable.custom_styles[which]};
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs);
        int color = ta.getColor(0, 0xff000000);
        ta.recycle();
        return color;
    }


    /**
     * May return null when the theme attribute is not set.
     */
    public static Drawable getThemeStyledDrawable(Context context, int which) {
        int[] attrs = new int[]{R.styleable.custom_styles[which]};
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs);
        Drawable color = ta.getDrawable(0);
        ta.recycle();
        return color;
    }


    /**
     * Where the navigation bar is: 0 none, 1 at the bottom, 2 at the right, 3 at the left (the
     * bar is on the right when the screen is turned clockwise, else on the left).
     */
    public static int getNavigationBarStatus(Context context) {
        Point usable = getAppUsableScreenSize(context);
        Point real = getRealScreenSize(context);
        if (usable.y < real.y) {
            return 1;
        }
        if (usable.x < real.x) {
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            return display.getRotation() == Surface.ROTATION_270 ? 3 : 2;
        }
        return 0;
    }

    /** The navigation bar's thickness in pixels; 0 when there is none. */
    public static int getNavigationBarHeight(Context context) {
        Point usable = getAppUsableScreenSize(context);
        Point real = getRealScreenSize(context);
        return Math.max(real.y - usable.y, real.x - usable.x);
    }

    /** The size of the screen the app may draw in, without the navigation bar. */
    public static Point getAppUsableScreenSize(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    private static Point getRealScreenSize(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        return size;
    }
}
