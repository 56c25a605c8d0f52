package emo.main;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import com.android.a.a.b.b;
import com.sysafen.browser.BrowserKit;
import com.sysafen.browser.BrowserViewInterFace;
import com.sysafen.browser.pg.BrowserPgView;
import com.cyvelia.DocumentPositionInfo;
import com.cyvelia.PGDocumentView;
import com.cyvelia.ZoomModel;
import com.cyvelia.events.DocumentViewEventListener;
import com.syrotro.office.base.R;
import com.syrotro.ui.cmcc.CopyPasteDialog;
import emo.graphics.ShapeTouchHandler;
import emo.i.i.layout.RootView;
import emo.presentation.view.PresentationView;
import emo.simpletext.control.ContentTypeUtil;
import emo.system.StoragePaths;
import app.wp.control.EWord;
import emo.commonkit.ink.InkController;
import emo.table.control.TableHandleController;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

public class MainApp extends FrameLayout implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, b, DocumentViewEventListener {
    private boolean pgPlay = false;
    private int applicationType = -1;
    private String returnValue;
    private int iWidth, iHeight;
    private int viewHeight;
    private int toolbarHeight;
    private FrameLayout viewContainer;
    private BrowserViewInterFace browserView;
    private BrowserKit browserKit;
    private ApplicationPane iControl;
    private PresentationView pview;
    private PGDocumentView pgBrowserView = null;
    private final DocumentPositionInfo pgViewPositionInfo = new DocumentPositionInfo();
    private boolean isOA = false;
    public int is_split_control = -1;
    private InkController isfKit;
    private AutoSaveHandle mAutoSaveHandle;
    private MultiTouchGestureHelper multiTouchGestureHelper;
    private int viewMode;

    private Activity activity;
    /**
     * Bound to the main looper, so delayed messages run on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper(), mainHandlerCallback);


    private void setupScaleMotionProxy(FrameLayout pane, View appView) {
        if (pane == null) {
            return;
        }
        // Any earlier proxy is removed by id first, so repeated setup never stacks proxies.
        View view = pane.findViewById(R.id.a0000_scale_motion_helper_layout_id);
        if (view != null) {
            pane.removeView(view);
        }

        FrameLayout motionProxy = new FrameLayout(activity);
        motionProxy.setId(R.id.a0000_scale_motion_helper_layout_id);
        AppTransformCallback appTransformCallback = new AppTransformCallback() {
            @Override
            public ViewGroup getViewContainer() {
                return motionProxy;
            }

            @Override
            public View getAppView() {
                return appView;
            }

            @Override
            public boolean canScale() {
                // Pinch scaling is disabled while Word is in fit-screen view.
                if (applicationType == 1) {
                    EWord word = getEWord();
                    if (word != null && word.isFitScreenView()) {
                        return false;
                    }
                }
                return super.canScale();
            }
        };

        DispatchEventCallback dispatchEventCallback = new DispatchEventCallback() {
            @Override
            public boolean processEvent(MotionEvent event) {
                // In sign mode without split control, every touch goes to the ink overlay and is
                // consumed. With split control (1), only stylus and eraser input is inked, and
                // finger touches fall through to the document.
                if (isSignView()) {
                    if (is_split_control != 1) {
                        if (isfKit.getOverlay() != null) {
                            isfKit.getOverlay().dispatchTouchEvent(event);
                        }
                        return true;
                    } else{
                        int toolType = event.getToolType(0);
                        if (toolType == MotionEvent.TOOL_TYPE_STYLUS
                                || toolType == MotionEvent.TOOL_TYPE_ERASER) {
                            isfKit.getOverlay().dispatchTouchEvent(event);
                            return true;
                        }
                    }
                }
                appView.dispatchTouchEvent(event);

                // Returning true stops the gesture helper from handling the event further. This
                // applies while a shape is being moved or one of the listed drag indices is
                // active, so pinch scaling never fights an object drag.
                if(applicationType == 2){
                    ShapeTouchHandler pctl = pview.getNormalView().getSlideView().getMouseEvent();
                    if (pctl.isMoveObject())
                        return true;
                    switch (pctl.getDraggedIndex()) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 10:
                        case 100:
                            return true;
                        default:
                            break;
                    }
                }else if (applicationType == 1){
                    EWord eword = getEWord();
                    if (eword != null) {
                        // Fit-screen Word view consumes every touch here, matching canScale
                        // returning false.
                        if (eword.isFitScreenView()) {
                            return true;
                        }

                        ShapeTouchHandler shapeTouchHandler = (ShapeTouchHandler) eword.getMouseManager().getCurrentHandler();
                        if (shapeTouchHandler.isMoveObject() || shapeTouchHandler.isProcessObjInText()) {
                            return true;
                        }

                        TableHandleController tableHandleController = (TableHandleController) eword.getFTState();
                        if (tableHandleController != null
                                && (tableHandleController.getTouchMode() == 1 || tableHandleController.getTouchMode() == 2)) {
                            return true;
                        }
                    }
                }
                // The base callback returns false, meaning not consumed.
                return super.processEvent(event);
            }
        };

        MultiTouchGestureHelper.DispatchTouchDownCallBack dispatchTouchDownCallBack = new MultiTouchGestureHelper.DispatchTouchDownCallBack() {
            @Override
            public void onTouchDown() {
                if (mAutoSaveHandle != null) {
                    mAutoSaveHandle.reset();
                }
            }
        };
        multiTouchGestureHelper = new MultiTouchGestureHelper(activity, appTransformCallback, null, dispatchEventCallback, null, null, dispatchTouchDownCallBack);

        motionProxy.setOnTouchListener(multiTouchGestureHelper);
        // Added last with MATCH_PARENT size, so the proxy sits above the app view and sees touches
        // first.
        pane.addView(motionProxy, -1, -1);
    }


    public void ConfigurationChanged() {
        dialogHide();
        resizeView();

        CopyPasteDialog.closeCopyPasteInstance();
        // The ink session state is read before action 451 rebuilds the overlay, then restored
        // afterwards. States 3 and -1 skip the rebuild.
        int state = isfKit.getSessionState();
        if (this.applicationType == 38
                && state != 3
                && state != -1) {
            isfKit.setSelectedIndex(getResources().getConfiguration().orientation);
            actionEvent(451, null);
            isfKit.setSessionMode(state);
            getOfdDocumentView().addIsfView(isfKit.getOverlay());
        }
        if (browserView != null && browserView.isShown()) {
            browserView.ConfigurationChanged();
        }

        // The slide browser view is created at most once, then placed at the position last stored
        // in pgViewPositionInfo.
        if (getAppType() == 2 && SystemConfig.PHONE && SystemConfig.PG_PHONE_BROWSER_VIEW
                && viewMode == 0 && pgBrowserView == null) {
            if (viewContainer == null) {
                // This return also skips the later refresh steps and action 638.
                return;
            }
            BrowserKit bk = getBrowserKit();
            ZoomModel zoomModel = new ZoomModel();
            pgBrowserView = new PGDocumentView(getContext(), this, zoomModel, bk);
            viewContainer.addView(pgBrowserView, new FrameLayout.LayoutParams(-1, -1));
            pgBrowserView.goToPage(pgViewPositionInfo.getPage(), pgViewPositionInfo.getPageXDistance(), pgViewPositionInfo.getPageYDistance());
            pgBrowserView.doConfigurationChangedInit();
        }

        if (getAppType() == 1 && iControl != null) {
            // The message is delayed 200 ms so it runs after the new layout.
            mainHandler.sendEmptyMessageDelayed(10000003, 200);

            EWord word = (EWord) iControl.getView();
            RootView rootView = ContentTypeUtil.getManager().getIRoot(word.getDocument(), 10);
            if (rootView != null) {
                // Clearing layoutFlag on the root view marks it for layout again.
                rootView.getAttributeSet().layoutFlag = 0;
            }
        } else if (getAppType() == 0) {
            // Refresh the ink overlay after the new layout has settled
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isfKit != null) {
                        isfKit.refresh2(true);
                    }
                }
            }, 200);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    if (isfKit != null) {
                        isfKit.refreshView();
                    }
                }
            });
        }

        YozoApplication.getInstance().performActionFromApplication(638, null);

    }

    public void FullScreen() {
        // The state is toggled first, so the following checks see the new mode.
        setFullScreen(!isFullScreen());
        if (isFullScreen()) {
            WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // The display size is captured only when entering full screen. Leaving reuses the
            // stored height minus the toolbar and status bar.
            iWidth = display.getWidth();
            iHeight = display.getHeight();
            if (applicationType == 0){
                // Editing is stopped before entering full screen when the app type is 0.
                stopEdit();
            }
            // Each flag is set together with clearing its opposite so the two never conflict.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            viewHeight = iHeight;
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            viewHeight = iHeight - toolbarHeight - getStatusBarHeight();
            if (browserView != null && browserView instanceof BrowserPgView) {
                pgPlay = false;
                browserView.resizeView();
            }
        }
        iControl.actionEvent(11, isFullScreen());
    }

    public void SetReturnValue(String path) {
        // The return value is kept only in OA mode.
        if (isOA()) {
            returnValue = path;
        }
    }

    public void ShowFunDialog() {
        dialogHide();
        YozoApplication.getInstance().performActionFromApplication(284, 0);
    }

    public void ShowPictureDialog() {
        dialogHide();
        YozoApplication.getInstance().performActionFromApplication(420, null);
    }

    public void ShowTableDialog() {
        dialogHide();
        YozoApplication.getInstance().performActionFromApplication(421, null);

    }

    public boolean WriteFilePath(Context context, String filePath, boolean isAdd) {
        // The recent path list is never written in OA mode.
        if (isOA()) {
            return false;
        }
        boolean result = false;
        File f = new File(filePath);
        // An add requires an existing, non-empty path. Removal is still allowed for a path whose
        // file no longer exists.
        if (isAdd && (filePath.length() == 0 || f.exists() == false)) {
            return false;
        }

        // Paths under the internal storage path are never recorded in the list.
        if (filePath.indexOf(StoragePaths.internalPath) == 0 || context.getFilesDir() == null) {
            return false;
        }

        if (filePath == null || filePath.length() == 0) {
            return false;
        }

        String propertiesPath = context.getFilesDir().getAbsolutePath() + "/properties.yozo";
        File propertiesFile = new File(propertiesPath);
        // When there is no list file yet, it is created with just this path. A removal with no
        // file falls through to rewrite an empty list.
        if (!propertiesFile.exists() && isAdd) {
            try {
                RandomAccessFile raf = new RandomAccessFile(propertiesFile, "rw");
                // Each char is written as two bytes, low byte first, so the file holds UTF-16LE
                // text. Each entry ends with a 16-bit newline. Example: "a/b" takes 3 × 2 + 2 = 8
                // bytes.
                for (int i = 0; i < filePath.length(); i++) {
                    char c = filePath.charAt(i);
                    raf.writeByte(c);
                    raf.writeByte(c >>> 8);
                }
                raf.writeByte('\n');
                raf.writeByte(0);
                raf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else {
            try {
                // Existing entries are removed and the path is reinserted at index 0, so the list
                // is ordered most recent first with no duplicate of this path.
                Vector<String> vt = getWriteFilePath(context);
                for (int i = 0; i < vt.size(); i++) {
                    String filePathtmp = vt.get(i);
                    if (filePathtmp.equals(filePath)) {
                        vt.remove(i);
                        result = true;
                    }
                }
                if (isAdd) {
                    vt.insertElementAt(filePath, 0);
                }

                propertiesFile.delete();
                RandomAccessFile raf = new RandomAccessFile(propertiesFile, "rw");
                for (int i = 0; i < vt.size(); i++) {
                    String filePathtmp = vt.elementAt(i);
                    for (int j = 0; j < filePathtmp.length(); j++) {
                        char c = filePathtmp.charAt(j);
                        raf.writeByte(c);
                        raf.writeByte(c >>> 8);
                    }
                    raf.writeByte('\n');
                    raf.writeByte(0);
                    // Writing stops after index 19, so at most 20 paths are kept and older ones
                    // are dropped.
                    if (i >= 19) {
                        break;
                    }
                }
                raf.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // True is returned only for a removal (isAdd false) that found the path. Adds always
        // return false, even when they succeed.
        if (result && !isAdd) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Default callback that consumes nothing. Subclasses fall back to it through
     * super.processEvent.
     */
    private static class DispatchEventCallback implements MultiTouchGestureHelper.DispatchEventCallback {
        @Override
        public boolean processEvent(MotionEvent motionEvent) {
            return false;
        }
    }
}
