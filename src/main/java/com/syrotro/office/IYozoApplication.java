/*
 * Declares the contract between the document view and its host: view-mode codes, plus callback
 * interfaces for save completion, opening, layout, rendering, playback and manuscript events. It
 * also lets actions be forwarded and values requested through integer codes, and scroll state be
 * queried and observed. Only signatures are declared, so the order of calls is set by whatever
 * implements them.
 */
package com.syrotro.office;

import android.graphics.Bitmap;
import android.graphics.RectF;

/**
 * Yozo application interface.
 *
 */
public interface IYozoApplication {
    
    /**
     * Only read
     */
    int VIEW_MODE_READ_ONLY = 0;

    /**
     * Edit mode.
     */
    int VIEW_MODE_EDIT = 1;

    /**
     * Sign mode.
     */
    int VIEW_MODE_SIGN = 2;
    
    /**
     * Rubber mode.
     */
    int VIEW_MODE_RUBBER = 3;
    
    /**
     * Cancel sign.
     */
    int VIEW_MODE_CANCEL_SIGN = 4;

    interface SaveCallback {
        void saveCompleted(String result);
    }


    interface OpenCallback {

        void openCompleted(int what);

        void closeFile();

        void scrollView();

        /**
         * A generic channel whose meaning depends on cmd; both arguments are untyped, so receivers
         * must cast them to match each command.
         */
        void callBack(int cmd, Object iArg1, Object iArg2);

        void layoutComplete(int pageNum);

        void calculateCompleted(RectF contentRect);

        void createBitmap(Bitmap bitmap);

        void appViewCreated(int onScreenWidth, int onScreenHeight);

        void openInitView(int mode);

        void openDownloadFile(String path);

        void onPGEndPlaying();
        
        void manuscriptSaveComplete(String tag);
    }

    interface AppActionListener {
        void onAppActionPerformed(int what, Object obj);

        /**
         * Returns an untyped value chosen by the what code; callers must cast it.
         */
        Object onAppRequestValue(int what);
    }


    interface AppScrollCallback {
        void onAppScrollOffsetChanged(AppScrollInterface appScrollArea, boolean hs, boolean vs);

        void onAppScrollParamChanged(AppScrollInterface appScrollArea, boolean hs, boolean vs);
    }

    interface AppScrollInterface {
        int getScrollRange(boolean hs);

        int getScrollOffset(boolean hs);

        int getThumbExtent(boolean hs);

        void scrollTo(int x, int y);

        /**
         * Registers the callback that receives offset and parameter changes, each passed this same
         * AppScrollInterface.
         */
        void setCallback(AppScrollCallback appScrollCallback);
    }

}
