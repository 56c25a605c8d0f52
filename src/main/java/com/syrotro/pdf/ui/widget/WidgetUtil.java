package com.syrotro.pdf.ui.widget;

import android.content.Context;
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

}
