/*
 * Describes the browser view that hosts the page gallery: page index and zoom, ink saving with its
 * modified flag, view dimensions, toasts, and resume, configuration and disposal callbacks.
 */
package com.sysafen.browser;

import android.content.Context;

import com.sysafen.browser.pg.ReaderView;

public interface BrowserViewInterFace {

    void dispose();

    int getPageIndex();

    void setPageIndex(int pageIndex);

    float getZoomValue();

    void setZoomValue(float value);

    void onResume();

    void saveInkData(String path);

    boolean isInkModify();

    void setInkModifyFlag(boolean b);

    ReaderView getMyGallery();

    Context getContext();

    void myScroll();

    int getViewHeight();

    int getViewWidth();

    int getWidth();

    boolean isShown();

    void showToast(String msg);

    void ConfigurationChanged();

    void resizeView();
}
