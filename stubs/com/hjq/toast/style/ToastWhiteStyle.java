// Stand-in for com.hjq.toast.style.ToastWhiteStyle (not on Maven Central): dark text on white.
package com.hjq.toast.style;

import com.hjq.toast.IToastStyle;

public class ToastWhiteStyle implements IToastStyle {
    @Override
    public int getBackgroundColor() {
        return 0xFFEAEAEA;
    }

    @Override
    public int getTextColor() {
        return 0xFF000000;
    }
}
