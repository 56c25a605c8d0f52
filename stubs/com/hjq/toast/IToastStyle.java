// Stand-in for com.hjq.toast.IToastStyle (not on Maven Central): the look of a toast.
package com.hjq.toast;

public interface IToastStyle {
    int getBackgroundColor();

    int getTextColor();
}
