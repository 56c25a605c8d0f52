/*
 * Declares the contract for a document viewing and editing component. It takes an Activity, opens
 * a file with a callback, and exposes its content as a View. It also covers page navigation,
 * scrolling, zoom, slide playback, revision tracking, text queries, character and paragraph
 * formatting, and undo and redo. Nested interfaces carry results back: OpenCallback for open
 * progress, bitmaps and layout, SaveCallback for a saved path, and AppActionListener for requests
 * keyed by an int namespace.
 */
package com.syrotro.temp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.View;

public interface IYozoApplication {
    public abstract int getApplicationType();
    public abstract void dispose();
    public abstract View getMainApp();
    public abstract int getPageCount();
    public abstract int getActivePageNum();
    public abstract float getZoom();
    public abstract void setContext(Activity act);
    public abstract void setSaveListener(SaveCallback listener);
    /**
     * Takes the OpenCallback that receives open events, then the file location split into a path
     * and a file name, an edit flag, the screen width and height, a user name, int view and slide
     * modes, and a flag for revising.
     */
    public abstract void openFile(OpenCallback listener, String path,
                                  String filename, boolean isEdit,
                                  int screenWidth, int screenHeight,
                                  String userName, int viewMode, int slideMode,                                  boolean canRevise);
    public abstract void closeFile();
    public abstract boolean isOpenFile();
    public abstract int goToPage(int page);
    public abstract void enterRevise();
    public abstract void setViewMode(int mode);
    public abstract int getViewMode();
    public abstract void setRowSpace(float value);
    public abstract float getRowSpace();
    public abstract int getScrollViewX();
    public abstract int getScrollViewY();
    public abstract int getTotalWidth();
    public abstract int getTotalHeight();
    public abstract int gotoPreviousPage();
    public abstract int gotoNextPage();
    public abstract void scrollTo(int x, int y);
    public abstract int gotoNextPgPlaySlide();
    public abstract int gotoPreviousPgPlaySlide();
    public abstract boolean getPlayFlag();
    public abstract void endPlay();
    public abstract void setPG_WPFitScreen();
    public abstract void setViewFitPage(int page);
    public abstract void setHandwritePenColor(int color);
    public abstract void setHandWriteMode(int mode) ;
    public abstract void setHigLight(int color, int bIndex, int eIndex);
    public abstract void perDispose();
    public abstract void startPlay();
    public abstract boolean isPlay();
    public abstract void pgPlayPrevious();
    public abstract void setPGPlayRectangle(int width, int height);
    public abstract boolean isFileChanged();
    public abstract void exit(int flag);
    public abstract void cleanAllInkData();
    public abstract void setReviseStatus(int status);
    /**
     * Returns a plain Object, so callers must cast it to whatever type the implementation
     * supplies.
     */
    public abstract Object getRevisionText();
    public abstract void reviseAcceptOrRefuse(int flag);
    public abstract void quitRevise();
    public abstract void setUserName(String name);
    public abstract String getCurrentPageText();
    public abstract String getNextPageText();
    public abstract String getSelectText();
    public abstract String getPageText(int page);
    public abstract void deleteTempFile();
    public abstract void redo();
    public abstract void undo();
    public abstract void setFontBackColor(int color);
    public abstract void pgPlayNext();

    public abstract boolean isFullOpenFile();
    public abstract void setFontSize(float size);
    public abstract void setBold(boolean isBold);
    public abstract void setItalic(boolean isItalic);
    public abstract void setUnderline(boolean isUnderLine);
    public abstract void setStrikethrough(boolean isDel);
    public abstract void setFontColor(int color);
    public abstract boolean isBold();
    public abstract boolean isItalic();
    public abstract boolean isUnderline();
    public abstract boolean isStrikethrough();
    public abstract boolean isLeftAlignment();
    public abstract void setParagraphLeft();
    public abstract boolean isRightAlignment();
    public abstract void setParagraphCenter();
    public abstract void setParagraphRight();
    public abstract boolean isCenterAlignment();
    public abstract boolean isDistributedAlignment();
    public abstract boolean isTrackRevisions();
    /**
     * Both this method and performActionEvent are keyed by an int namespace, with the same shapes
     * as the two AppActionListener methods.
     */
    public abstract Object getActionEvent(int namespace);
    public abstract void performActionEvent(int namespace, Object param);
    public abstract boolean isFinishLayout();

    /**
     * Pairs a value request with an action for each int namespace; it is package-private, so only
     * code in this package can implement it.
     */
    interface AppActionListener
    {
        public abstract Object onAppRequestValue(int namespace);
        public abstract void onAppActionPerformed(int namespace, Object param);
    }


    /**
     * Also package-private, and it has no return values: each event passes at most one argument,
     * such as an int result or flag, a Bitmap, a RectF or a file path.
     */
    interface OpenCallback
    {
        public void appViewCreated(int flag);
        public void createBitmap(Bitmap image);
        public void calculateCompleted(RectF rect);
        public void scrollView();
        public void setTitleBarEnable(boolean isEnable);
        public void closeFile();
        public void openDownloadFile(String filePath);
        public void openCompleted(int result);
        public void onPGEndPlaying();
    }

    /**
     * Only public callback; it reports a save through a single String path.
     */
    public interface SaveCallback {
        public abstract void saveCompleted(String path);
    }

    /**
     * Five distinct int values from 0 to 4, named as view modes, for use wherever an int mode is
     * passed.
     */
    public static final int VIEW_MODE_READ_ONLY = 0;
    public static final int VIEW_MODE_EDIT = 1;
    public static final int VIEW_MODE_SIGN = 2;
    public static final int VIEW_MODE_RUBBER = 3;
    public static final int VIEW_MODE_CANCEL_SIGN = 4;
}
