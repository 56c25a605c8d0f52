/*
 * Holds one process-wide facade that forwards reader and editor calls to a MainApp view and relays
 * events between that view and the host. init must run before most methods, because it creates the
 * MainApp that nearly every accessor uses without a null check. Only a few methods, such as
 * closeFile, getActionValue, hasBeginRead, isOpenFile and performActionEvent, guard against a
 * missing app. Actions flow inward through performActionEvent and outward through the listener
 * given to init. Save completions fan out through saveCallback to a single string callback and to
 * a list of registered callbacks.
 */
package emo.main;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.syrotro.office.IYozoApplication;
import com.syrotro.office.base.R;

import emo.api.StringCallback;

import java.util.concurrent.CopyOnWriteArrayList;

public class YozoApplication {

    /**
     * Created lazily by getInstance and set back to null by dispose.
     */
    private static YozoApplication sInstance;

    private static final Object syncLock = new Object();

    /**
     * Read inverted by canAddCopyAndCut; it starts false, so copy and cut are allowed until
     * setForbidCopyAndCut(true) is called.
     */
    private boolean forbidCopyAndCut = false;

    private Context mContext;

    /**
     * Receives outward actions and value requests. init replaces it only when given a non-null
     * listener, so passing null keeps the previous one.
     */
    public IYozoApplication.AppActionListener listenerRef;
    private MainApp app;
    private String openFilePath;
    private StringCallback saveNotification;

    /**
     * Copy-on-write, so saveCallback can iterate while callbacks are added or removed, even from
     * inside a callback.
     */
    private CopyOnWriteArrayList<IYozoApplication.SaveCallback> saveCallbackList = new CopyOnWriteArrayList<>();


    private YozoApplication() {
        super();
    }


    /**
     * Double-checked locking on syncLock: the unlocked first test skips the lock once an instance
     * exists, and the second test inside the lock stops two racing callers from both constructing
     * one.
     */
    public static YozoApplication getInstance() {
        if (sInstance == null) {
            synchronized (syncLock) {
                if (sInstance == null) {
                    sInstance = new YozoApplication();
                }
            }
        }
        return sInstance;
    }

    /**
     * A listener already present (by equals) is not added again, so registering the same callback
     * twice does not make it fire twice per save.
     */
    public void addSaveListener(IYozoApplication.SaveCallback listener) {
        if (!saveCallbackList.contains(listener)) {
            saveCallbackList.add(listener);
        }
    }


    public boolean canAddCopyAndCut() {
        return !forbidCopyAndCut;
    }


    public void closeFile() {
        if (null != app) {
            app.closeApp();
        }
    }


    /**
     * Leaves the file open and keeps the listener and callbacks on this object; because sInstance
     * is cleared, the next getInstance returns a new object that has none of them.
     */
    public void dispose() {
        if (app != null) {
            app = null;
        }
        mContext = null;
        sInstance = null;
    }


    public void endPlay() {
        app.endShow();
    }


    public Object getActionValue(int actionId, Object... values) {
        if (null != app) {
            return app.getActionValue(actionId, values);
        }
        return null;
    }


    /**
     * Reads the index from the held app but the type from MainApp.getInstance(). For any type
     * other than 0, a non-negative index becomes 1-based, e.g. index 2 is returned as 3; negative
     * values pass through unchanged.
     */
    public int getActivePageNum() {
        int pageNum = app.getCurrentPageIndex();
        if (pageNum > -1 && MainApp.getInstance().getAppType() != 0) {//类型0以外的页码从0开始
            pageNum = pageNum + 1;
        }
        return pageNum;
    }


    public int getApplicationType() {
        return MainApp.getInstance().getAppType();
    }


    public Context getContext() {
        return mContext;
    }


    public String getFileName() {
        return app.getFName();
    }


    public String getFilePath() {
        return app.getFilePath();
    }


    public int getFileTypeColor() {
        return com.syrotro.office.base.R.color._phone_line_color;
    }


    public View getMainApp() {
        return app;
    }

    public String getOpenFilePath() {
        return openFilePath;
    }


    public int getPageCount() {
        return app.getPageCount();
    }


    public String getSildeNote(int pageNum) {
        return app.getSildeNote(pageNum);
    }


    public boolean getTableEditFlag() {
        return false;
    }


    /**
     * Fetches the value through the generic action-value channel with id 486 and casts the result
     * to Integer.
     */
    public int getViewMode() {
        return (Integer) app.getActionValue(486);
    }


    public int getZoom() {
        return app.getZoom();
    }

    /**
     * For app type 1 the page is shifted down by one before delegating, so page 3 becomes index 2;
     * other types receive it unchanged.
     */
    public int goToPage(int page) {
        if (app.getAppType() == 1) {//类型1的页码从0开始
            return app.goToPage(page - 1);
        }
        return app.goToPage(page);
    }


    public int gotoNextPage() {
        return app.gotoNextPage();
    }


    public int gotoNextPgPlaySlide() {
        return app.gotoNextPgPlaySlide();
    }


    public int gotoPreviousPage() {
        return app.gotoPreviousPage();
    }


    public int gotoPreviousPgPlaySlide() {
        return app.gotoPreviousPgPlaySlide();
    }


    public boolean hasBeginRead() {
        if (null != app) {
            return app.isHasBeginRead();
        }

        return false;
    }


    /**
     * Creates a new MainApp on each call, replacing any earlier one, and keeps the Activity as the
     * context that getContext returns.
     */
    public void init(Activity context, IYozoApplication.AppActionListener listener) {
        mContext = context;
        app = new MainApp(context);
        if (null != listener) {
            this.listenerRef = listener;
        }
    }


    public boolean isOpenFile() {
        if (null == app) {
            return false;
        }

        return app.isOpenFile();
    }


    public boolean isPlay() {
        return app.isPlay();
    }


    public boolean needAlertSave() {
        return app.needAlertSave();
    }


    /**
     * Passes every argument straight to the app; init must already have run, since app is not
     * checked here.
     */
    public void openFile(IYozoApplication.OpenCallback callback, String absPath, String fileType,
                         String fileName, long fileSize, boolean isReadOnly, int defPageCount,
                         int appType, String uploadServerAddress, int showType, int ka,
                         boolean isNeedTryRead, boolean isFixUpdateData) {
        app.openFile(callback, absPath, fileType, fileName, fileSize,
                isReadOnly, defPageCount, appType, uploadServerAddress,
                showType, ka, isNeedTryRead, isFixUpdateData);

    }


    public void performActionEvent(int action, Object data) {
        if (null != app) {
            app.actionEvent(action, data);
        }
    }


    /**
     * Outward path: hands an action from the app to the host listener, and drops it when no
     * listener has been set.
     */
    public void performActionFromApplication(int action, Object data) {
        if (null != listenerRef) {
            listenerRef.onAppActionPerformed(action, data);
        }
    }


    public void pgPlayNext() {

        app.gotoNextAni();
    }


    public void pgPlayPrevious() {
        app.gotoPreviousAni();
    }



    public boolean readFileEnd() {
        return app.isReadfileEnd();
    }


    public void removeAllSaveLister() {
        saveCallbackList.clear();
    }


    public void removeSaveListener(IYozoApplication.SaveCallback listener) {
        if (saveCallbackList.contains(listener)) {
            saveCallbackList.remove(listener);
        }
    }


    /**
     * Returns null when no listener is registered, which callers cannot tell apart from a listener
     * that returned null.
     */
    public Object requestValueFromApplication(int requestType) {
        Object requestValue = null;
        if (null != listenerRef) {
            requestValue = listenerRef.onAppRequestValue(requestType);
        }
        return requestValue;
    }


    /**
     * Notifies the single string callback first, then each registered SaveCallback in insertion
     * order, all with the same saved path.
     */
    public void saveCallback(String absSaveFilePath) {
        if (saveNotification != null) {
            saveNotification.accept(absSaveFilePath);
        }

        for (IYozoApplication.SaveCallback callback : saveCallbackList) {
            callback.saveCompleted(absSaveFilePath);
        }
    }


    public void setCDKey1(String s) {
        app.setCDKey1(s);
    }


    public void setCDKey2(String s) {
        app.setCDKey2(s);
    }


    public void setForbidCopyAndCut(boolean forbidCopyAndCut) {
        this.forbidCopyAndCut = forbidCopyAndCut;
    }


    public void setIsOA(boolean flag) {
        app.setIsOA(flag);

    }


    public void setOpenFilePath(String openFilePath) {
        this.openFilePath = openFilePath;
    }


    public void setPG_WPFitScreen() {
        app.setPG_WPFitScreen();
    }

    public void setSavedNotification(StringCallback saveNotification) {
        this.saveNotification = saveNotification;
    }


    public void setScrollFlag(boolean scrollFlag) {
        app.setScrollFlag(scrollFlag);
    }


    /**
     * Stores the flag on the app as 1 or 0, then fires action 451.
     */
    public void setSplitControlFlag(boolean isSplit) {
        app.is_split_control = isSplit ? 1 : 0;
        app.actionEvent(451, null);
    }


    public void setUploadURL(String URL) {
    }


    /**
     * Applies the zoom as action 13, with the float boxed as the payload.
     */
    public void setZoomValue(float zoomValue) {
        app.actionEvent(13, zoomValue);
    }


    public void startPlay(boolean isShowMap) {
        app.playPG(isShowMap);
    }


    public void stopEdit() {
    }


}
