// Stand-in for com.hjq.toast.ToastUtils (not on Maven Central): shows short platform toasts in
// the style given to init, from any thread.
package com.hjq.toast;

import android.app.Application;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

public final class ToastUtils {
    private static Application application;
    private static IToastStyle style;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ToastUtils() {
    }

    public static void init(Application app, IToastStyle toastStyle) {
        application = app;
        style = toastStyle;
    }

    public static void show(final CharSequence text) {
        if (application == null) {
            throw new IllegalStateException("ToastUtils has not been initialized");
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                TextView view = new TextView(application);
                view.setText(text);
                int pad = (int) (12 * application.getResources().getDisplayMetrics().density);
                view.setPadding(pad, pad / 2, pad, pad / 2);
                if (style != null) {
                    view.setTextColor(style.getTextColor());
                    GradientDrawable bg = new GradientDrawable();
                    bg.setColor(style.getBackgroundColor());
                    bg.setCornerRadius(pad);
                    view.setBackground(bg);
                }
                // Each call makes a new Toast, so in this stub toasts queue on screen one after
                // another rather than the shown toast being replaced by the new text.
                Toast toast = new Toast(application);
                toast.setView(view);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    public static void show(int resId) {
        show(application.getString(resId));
    }
}
