package emo.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.android.a.a.b.b;
import com.sysafen.browser.BrowserViewInterFace;
import com.cyvelia.events.DocumentViewEventListener;
import com.syrotro.office.IYozoApplication;
import com.syrotro.office.base.R;
import emo.commonkit.MeasureUtil;
import app.doors.DoorsDocument;
import emo.doors.undo.UndoManager;
import emo.editor.control.ActiveSelection;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.i.view.event.SelectionEvent;
import emo.presentation.view.PresentationView;
import app.shape.edit.SelectionAttrs;
import emo.g.rotate.ObjectPopup;
import emo.ss.beans.tabbar.ChartDataSourceChooser;
import emo.ss.beans.tabbar.SheetTabBar2;
import emo.ss.beans.tabbar.SheetTabBarPhone;
import emo.ss.embed.SheetView;
import emo.style.PictureObject;
import app.wp.control.EWord;
import emo.wp.layout.ViewUtil;
import emo.wp.funcs.track.TrackHandler;

import java.io.File;
import java.util.ArrayList;

public class MainApp extends FrameLayout implements View.OnClickListener,
        View.OnTouchListener, AdapterView.OnItemClickListener, b, DocumentViewEventListener {
    public int undoCount = Integer.MIN_VALUE;
    private PresentationView pview;
    private float initZoomValue;
    private ApplicationPane iControl;
    private boolean willDispose;
    private String sendFileName;
    private int msFileType;
    private BrowserViewInterFace browserView;
    private boolean isNewFile = false;
    private DoorsDocument activeBinder;

    private IYozoApplication.OpenCallback openCallback;

    private Activity activity;

    private int iWidth;

    private RelativeLayout formulaToolbarContainer;

    private ChartDataSourceChooser choiceDataSource;
    private SheetTabBarPhone sheetTabBarPhone = null;
    private SheetTabBar2 sheetTabBarPadPro = null;

    // 获取当前应用
    private int applicationType = -1;

    private boolean isOA = false;

    private String returnValue;

    boolean isScaleStart = false;

    public void showChartDataChoiceView(boolean isShow) {
        // The formula toolbar and the chart data-source bar are shown alternately.
        formulaToolbarContainer.setVisibility(isShow ? GONE : VISIBLE);
        if (isShow) {
            if (choiceDataSource != null) {
                choiceDataSource.reset();
            }
            rl_chart_datasource_bar.setVisibility(VISIBLE);
            YozoApplication.getInstance().performActionFromApplication(564, false);
            // On desk the pad tab bar must be non-null, on phone the phone tab bar; with neither
            // flag set no button is touched.
            if (SystemConfig.DESK) {
                ((View) sheetTabBarPadPro.getView().findViewById(R.id.imageView_add)).setVisibility(GONE);
            } else if (SystemConfig.PHONE) {
                ((View) sheetTabBarPhone.getRootView().findViewById(R.id.yozo_ss_sheet_iv_more)).setVisibility(GONE);
            }
            view_sheet_shadow.setVisibility(VISIBLE);
        } else {
            // Only hides the bar and sends the action when the bar was visible, so repeated hide
            // calls send nothing.
            if (rl_chart_datasource_bar.getVisibility() == VISIBLE) {
                rl_chart_datasource_bar.setVisibility(GONE);
                YozoApplication.getInstance().performActionFromApplication(564, true);
            }
            if (SystemConfig.DESK) {
                ((View) sheetTabBarPadPro.getView().findViewById(R.id.imageView_add)).setVisibility(VISIBLE);
            } else if (SystemConfig.PHONE) {
                ((View) sheetTabBarPhone.getRootView().findViewById(R.id.yozo_ss_sheet_iv_more)).setVisibility(VISIBLE);
            }
            view_sheet_shadow.setVisibility(GONE);
        }
    }

    public void showGotoPageDialog() {
        // Only types 1 and 2 get the dialog; the browser-positioned form is used only for type 1
        // outside edit view.
        if (applicationType == 1 || applicationType == 2) {
            if (!isEditView() && !(applicationType == 2)) {
                setScrollFlag(true);
                FastPositioningDialog fastPositioningDialog = new FastPositioningDialog(activity);
                fastPositioningDialog.showPositionedDialog(browserView);
            } else {
                FastPositioningDialog fastPositioningDialog = new FastPositioningDialog(activity);
                fastPositioningDialog.showPositionedDialog();
            }
        }
    }

    boolean higgLightFlag = false;//搜索高亮默认为false

    public boolean showHiggLight() {
        return higgLightFlag;
    }

    public void showSaveHandle() {
        // A completed save clears both the new-file flag and the ink modify flag.
        isNewFile = false;
        if (browserView != null) {
            browserView.setInkModifyFlag(false);

        }
        if (null != sendFileName) {
            //发送邮件
            sendMail();
        }
        //oa保存回来,关闭进度条
        if (isOA()) {
            ProgressDialogUtil.Instance().dismissDlg();

            if (returnValue == "Submit") {
                //关闭应用
                closeApp();
            }
        }


    }

    public void showSheetTabBar(boolean isResume) {
        if (isResume) {
            rl_sheet_bar.setVisibility(View.VISIBLE);

            view_sheet_shadow.setVisibility(View.VISIBLE);

            rl_frame_bottom.setVisibility(View.VISIBLE);
        } else {
            hideSheetTabBar();
        }

        // The more button is refreshed whether the bar was shown or hidden.
        if (sheetTabBarPhone != null) {
            sheetTabBarPhone.refreshMoreButton();
        }
    }

    public void showZoomLayout() {
        setPageNum(getZoom((Integer) getActionValue(13)));
    }

    private TextView tv;
    private LinearLayout rl_frame_bottom;
    private RelativeLayout rl_sheet_bar;
    private RelativeLayout rl_chart_datasource_bar;

    private View view_sheet_shadow;

    public void showZoomValueView(String zoomValue) {
        // The label is created once and reused on later calls.
        if (tv == null) {
            tv = new TextView(getContext());
            tv.setBackgroundResource(R.drawable.yozo_ui_object_rotate_message_background);
            tv.setTextColor(0xffffffff);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(16);
            tv.setHeight(Utils.dip2px(getContext(), 40));
            tv.setWidth(Utils.dip2px(getContext(), 70));
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rl.addRule(RelativeLayout.CENTER_IN_PARENT);
            tv.setLayoutParams(rl);
        }
        tv.setText(zoomValue);
        // Removing before adding keeps a single copy in the parent, since addView throws
        // IllegalStateException for a view that already has a parent; the parent must be a
        // RelativeLayout or the cast throws.
        if (null != tv) {
            ((RelativeLayout) getInstance().getParent()).removeView(tv);
            ((RelativeLayout) getInstance().getParent()).addView(tv);
        }
        tv.bringToFront();
    }

    public void skipPage(boolean isNext) {
        // Only acts for applicationType 2 in read-only view.
        if (applicationType == 2 && isReadOnlyView()) {
            int pageCount = pview.getManager().getModel().getSlideCount();
            int pageIndex = browserView.getPageIndex();
            if (isNext) {
                // With 10 slides, index 9 becomes 10, which is not below 10, so the page stays;
                // going back stops at index 0.
                if (++pageIndex < pageCount) {
                    browserView.setPageIndex(pageIndex);
                }
            } else if (pageIndex > 0) {
                pageIndex--;
                browserView.setPageIndex(pageIndex);
            }
            // The zoom is sent even when the page did not change.
            YozoApplication.getInstance().performActionFromApplication(13, (int) browserView.getZoomValue());
        }
    }

    void updateStatus() {
        // Maps the file type to applicationType: 5, 27 and 24 give 0; 4, 28, 32 and 7 give 1; 6
        // and 29 give 2; 8 gives 4; 38 gives 38; anything else gives -1.
        applicationType = (msFileType == 5
                || msFileType == 27 || msFileType == 24) ? 0
                : ((msFileType == 4
                || msFileType == 28
                || msFileType == 32
                || msFileType == 7) ? 1
                : (msFileType == 6 || msFileType == 29) ? 2 : -1);
        if (msFileType == 8) {
            applicationType = 4;
        }
        if (msFileType == 38) {
            applicationType = 38;
        }
        // A new status starts with no undo or redo available.
        canRedo = false;
        canUndo = false;
    }

    public void updateUndo(final UndoManager undoManager) {
        if (null != undoManager) {
            // Starts at Integer.MIN_VALUE and goes up once per call with a non-null manager.
            undoCount++;
            // Computed before the cached flags are updated, so a call after anything was undoable
            // or redoable still reports true once even if the manager now has nothing.
            final boolean canSave = undoManager.canUndo() || undoManager.canRedo() || canUndo || canRedo;
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // 在主线程中执行
                    YozoApplication.getInstance().performActionFromApplication(2, canSave);
                }
            });

            canUndo = undoManager.canUndo();
            canRedo = undoManager.canRedo();
            // This runnable reads canUndo and canRedo when it runs on the UI thread, not when it
            // is posted, so a later call that lands first changes what it sends.
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // 在主线程中执行
                    YozoApplication.getInstance().performActionFromApplication(34, canUndo);
                    YozoApplication.getInstance().performActionFromApplication(35, canRedo);
                }
            });

        }
    }

    private boolean canUndo = false;
    private boolean canRedo = false;

    public void updateUndo(boolean canSave) {
        updateUndo(canSave, false);
    }

    public void updateUndo(final boolean canSave, final boolean isRepaintIsf) {
        // True when the previous state allowed undo or redo, or when canSave is true.
        boolean isModifyFlag = (this.canUndo || this.canRedo) ? true : false;

        // Both cached flags take the same value, so after this call undo and redo are either both
        // available or both not.
        this.canRedo = canSave;
        this.canUndo = canSave;

        isModifyFlag = isModifyFlag || canSave || canSave;//同：修改过，或修改可以redo，修改可以undo；true表示修改过

        // setModified is only ever called with true here; this method never clears the document's
        // modified state.
        if (null != activeBinder && isModifyFlag) {
            activeBinder.setModified(isModifyFlag);
        }

        boolean finalIsModifyFlag = isModifyFlag;
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // 在主线程中执行
                YozoApplication.getInstance().performActionFromApplication(2, finalIsModifyFlag);
                // The repaint runs on the UI thread and only for applicationType 2 in sign view.
                if (isRepaintIsf) {
                    if (applicationType == 2) {
                        if (isSignView()) {
                            SelectionEvent selectionEvent = new SelectionEvent(this, 107);
                            pview.getNormalView().getOutlineView().modelChanged(selectionEvent);
                        }
                    }
                }
            }
        });

    }

    public boolean willDispose() {
        return willDispose;
    }

    public void wordZoomIn() {

    }

    public void wordZoomOut() {

    }

    public class WPDocumentStructureParam {//文档结构

        private int level;    //层级
        private String text;        //文本
        private int pos;
        private long startOffset;    //offset

        public WPDocumentStructureParam(int level, String text, int pos, long startOffset) {
            this.level = level;
            this.text = text;
            this.pos = pos;
            this.startOffset = startOffset;
        }

        public int getLevel() {
            return level;
        }

        public int getPos() {
            return pos;
        }

        public long getStartOffset() {
            return startOffset;
        }

        public String getText() {
            return text;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public void setPos(int pos) {
            this.pos = pos;
        }

        public void setStartOffset(long startOffset) {
            this.startOffset = startOffset;
        }

        public void setText(String text) {
            this.text = text;
        }

    }

    /**
     * Scaling is refused while an object is being edited, and translation is always off.
     */
    private abstract class AppTransformCallback implements MultiTouchGestureHelper.AppTransformCallback {

        @Override
        public boolean canScale() {
            return !isEditingObject();
        }

        @Override
        public void onScaleConfirm(float scale, PointF pivot) {
            // Clears the scaling flag first; onScaleChanged and onScaleStarted set it while the
            // gesture runs.
            setScaleFlag(false);

            final View currentView = getAppView();
            final boolean isWordApp = currentView instanceof EWord;
            if (isWordApp) {
                float[] actionValue = (float[]) iControl.getActionValue(76);
                final EWord eWord = (EWord) currentView;
                float w0 = (float) (actionValue[0] * MeasureUtil.pixelsPerCm);
                ((TrackHandler) eWord.getDocument().getHandler(22)).getTrackerFind().reset();
                float minWidth = w0 + ViewUtil.wordWidth(eWord.getDocument(), null, w0,
                        (float) (actionValue[4] * MeasureUtil.pixelsPerCm), (float) (actionValue[5] * MeasureUtil.pixelsPerCm), eWord);
                // Integer iWidth times 100 is divided by a float, so the division is in float;
                // flooring keeps two decimals, e.g. iWidth 1080 and minWidth 1500 give floor(72.0)
                // / 100 = 0.72.
                float minScale = (float) Math.floor(100 * iWidth / minWidth) / 100;
                if (SystemConfig.DESK) {
                    // On desk minScale does not bound the scale, which only stays within 0.3 to
                    // 4.0, but it still decides needFit below.
                    scale = Math.max(Math.min(scale, 4.0F), 0.3F);
                } else {
                    // On phone the lower bound is the larger of minScale and 0.3 and the upper
                    // bound is 4.0, so with minScale 0.72 a pinch to 0.5 becomes 0.72; if minScale
                    // exceeds 4.0 the result is 4.0.
                    scale = Math.min(Math.max(scale, Math.max(minScale, 0.3F)), 4.0F);
                }
                // Compares rounded percentages, so 0.7201 and 0.72 both give 72 and count as a
                // fit.
                final boolean needFit = Math.round(scale * 100) == Math.round(minScale * 100);
                eWord.setScalePointCenter(pivot);
                eWord.FitZoom(needFit);
            } else if (currentView instanceof SheetView) {
                if (SystemConfig.PHONE) {
                    final SheetView sheetView = (SheetView) currentView;
                    if (sheetView.showDialogAtSelection()) {
                        hideSoftInput();
                        sheetView.stopEditing();
                    }
                }
            }

            // The zoom label is removed before the final zoom is applied and reported.
            removeZoomValueView();

            actionEvent(13, scale * 100);
            if (isWordApp) {
                showZoomLayout();
            }
            if (openCallback != null) {
                // The callback receives the final percentage in both value slots, e.g. scale 1.25
                // sends 125 twice.
                openCallback.callBack(13, scale * 100, scale * 100);
            }
        }

        @Override
        public void onScaleStarted() {
            setScaleFlag(true);
            ObjectPopup.getInstance().dismiss();
            if (isSignView()) {
                isScaleStart = true;
            }
        }

        @Override
        public float getInitZoomValue() {
            return initZoomValue;
        }

        @Override
        public boolean canTranslate() {
            return false;
        }

        @Override
        public void onTranslateStarted(float distanceX, float distanceY, MotionEvent event) {

        }

        @Override
        public void onTranslateChanged(float distanceX, float distanceY, MotionEvent event) {

        }

        @Override
        public void onTranslateFinished(float distanceX, float distanceY, MotionEvent event) {

        }

        @Override
        public void onScaleChanged(float scale) {
            setScaleFlag(true);

            // Shows the rounded percentage, e.g. 1.256 shows "126%".
            showZoomValueView(Math.round(scale * 100) + "%");

            YozoApplication.getInstance().performActionFromApplication(13, Math.round(scale * 100));
        }
    }

    private static class DispatchEventCallback implements MultiTouchGestureHelper.DispatchEventCallback {

        /**
         * Never consumes an event.
         */
        @Override
        public boolean processEvent(MotionEvent event) {
            return false;
        }
    }

    private final ArrayList<View> mChildren_PgPlay = new ArrayList<View>();

    public void startShow(View newView) {
        FrameLayout iFrameLayout = findViewById(R.id.a0000_main_view_container);
        // Cleared first so the list holds only the views removed by the latest call.
        mChildren_PgPlay.clear();
        for (int i = 0; i < iFrameLayout.getChildCount(); i++) {
            mChildren_PgPlay.add(iFrameLayout.getChildAt(i));
        }
        iFrameLayout.removeAllViews();
        // The new view replaces everything in the container and fills it.
        iFrameLayout.addView(newView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        if (openCallback != null) {
            openCallback.callBack(525, 0, 0);
        }

    }

    private class SaveObjectAsImageTask extends AsyncTask<Void, Integer, Object[]> {

        public String picPath = null;

        public SaveObjectAsImageTask(String path) {
            super();
            this.picPath = path;
        }

        @Override
        protected Object[] doInBackground(Void... arg0) {
            // Index 0 holds a Boolean; index 1 holds the saved files when count is above 0, null
            // when nothing was saved, or the exception on failure.
            Object[] result = new Object[2];

            int count = 0;
            try {
                ArrayList<File> files = new ArrayList<>();
                // A null, empty or one-character path falls through to saving the selected
                // pictures.
                if (picPath != null
                        && picPath.length() > 1) {
                    if (!TextUtils.isEmpty(picPath)) {
                        Bitmap bitmap = BitmapFactory.decodeFile(picPath);
                        if (saveImgToDisk(picPath, bitmap, files)) {
                            count++;
                        }
                    }
                } else {
                    // Save the pictures among the selected objects
                    setNoThreadLoadImage(false);
                    getMainControl().getAutoShapeManager();

                    int type = 0;
                    int len = 0;

                    SelectionAttrs attrs = (SelectionAttrs) ActiveSelection.current;
                    EditableObject[] objects = attrs.getSelectedObjects2();

                    len = objects.length;
                    for (int i = 0; i < len; i++) {
                        EditableObject obj = objects[i];
                        type = obj.getType();
                        // Only type 0 objects whose editor is a PictureObject are saved; an empty
                        // image path skips the save but the image is still prepared and converted.
                        if (type == 0) {
                            SolidObjectEditor sObj = obj.getEditor();
                            if (sObj != null && sObj instanceof PictureObject) {
                                PictureObject tObj = (PictureObject) sObj;
                                String imgPath = tObj.getImagePath();
                                obj.prepareImage();
                                Bitmap bitmap = tObj.getImageData().toBitmap();
                                if (!TextUtils.isEmpty(imgPath) && saveImgToDisk(imgPath, bitmap, files)) {
                                    count++;
                                }

                            }
                        }
                    }
                    setNoThreadLoadImage(true);
                }

                if (count > 0) {
                    result[0] = true;
                    result[1] = files;
                } else {
                    result[0] = false;
                    result[1] = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                result[0] = false;
                result[1] = e;
            }
            return result;
        }

        @Override
        protected void onCancelled(Object[] result) {
            // A cancelled task reports the same failure as an unsuccessful one.
            Toast.makeText(getContext(),
                    getResources().getString(R.string.yozo_save_image_failed), Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onPostExecute(Object[] result) {

            // result[1] is cast to a file list only when index 0 is true, which excludes the
            // exception case.
            if ((Boolean) result[0]) {
                Toast.makeText(getContext(),
                        getResources().getString(R.string.yozo_save_image_success), Toast.LENGTH_SHORT).show();
                ArrayList<File> files = (ArrayList<File>) result[1];
                if (files != null) {
                    for (File file : files) {
                        // Each saved file is announced to the media scanner separately.
                        getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                    }
                }
            } else {
                Toast.makeText(getContext(),
                        getResources().getString(R.string.yozo_save_image_failed), Toast.LENGTH_SHORT).show();
            }
        }

    }

    public boolean stopEdit() {
        try {
            SheetView activeTable = getActiveTable();
            if (activeTable != null) {
                // A dialog at the selection is stopped before a cell edit is committed; only one
                // of them happens per call.
                if (activeTable.showDialogAtSelection()) {
                    activeTable.stopEditing();
                    return true;
                } else if (activeTable.startCellEditing()) {
                    activeTable.getSheetTabBar().commitEdit();
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
