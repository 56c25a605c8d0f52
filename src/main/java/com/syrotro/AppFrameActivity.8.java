package com.syrotro;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.itextpdf.text.PrintHelper;
import com.cyvelia.AsyncTask;
import com.syrotro.office.IYozoApplication;
import com.syrotro.office.R;
import com.syrotro.pdf.ui.widget.PrintLoadingDialog;
import com.syrotro.pdf.ui.widget.SelectSavePathDialog;
import com.syrotro.pdf.ui.widget.TabView;
import com.syrotro.pdf.ui.widget.ToolRadioGroup;
import com.syrotro.pdf.ui.widget.ViewAnimatorEx;
import com.syrotro.ui.AutoPositionPup;
import com.syrotro.ui.MorePup;
import com.syrotro.ui.control.BackgroundColorCtl;
import com.syrotro.ui.control.ChartAttributeCtl;
import com.syrotro.ui.control.FontColorCtl;
import com.syrotro.ui.control.FreeTableAttributeCtl;
import com.syrotro.ui.control.IFrameAction;
import com.syrotro.ui.control.Interactive;
import com.syrotro.ui.control.PGFormatAttributeCtl;
import com.syrotro.ui.control.SSFormatAttributeCtl;
import com.syrotro.ui.control.ShapeAttributeCtl;
import com.syrotro.ui.control.WPTextAttributeCtl;
import emo.main.FastPositioningDialog;
import emo.main.FileHelper;
import emo.main.MainApp;
import emo.main.YozoApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class AppFrameActivity extends AppCompatActivity implements
        DialogInterface.OnDismissListener,
        DialogInterface.OnShowListener,
        View.OnClickListener,
        View.OnTouchListener,
        IAppActionInterface,
        IYozoApplication.OpenCallback,
        IYozoApplication.SaveCallback,
        ToolRadioGroup.OnCheckedChangeListener,
        com.syrotro.temp.IYozoApplication.AppActionListener,
        IFrameAction {

    private YozoApplication mYozoApplication = null;

    private int mAppType = 1;

    private AutoPositionPup optionDialog = null;
    private AutoPositionPup insertDialog = null;//插入框的PUP
    private MorePup moreDialog;

    private TextView mTitleText;

    private int startType = -1;//启动页面位置标识

    private boolean isNewFile;
    private boolean adjustSize = true;

    private String pageInfo;

    private String selectPDFPath;
    private String selectPath;
    private String uploadURL;

    @Override
    public void openInitView(int type) {
    }

    @Override
    public void panelHide() {
        // optionDialog is only dismissed and kept for reuse. The insert and more popups are
        // dismissed and cleared, so they are built again the next time they are shown.
        if (optionDialog != null) optionDialog.dismiss();
        if (insertDialog != null) {
            insertDialog.dismiss();
            insertDialog = null;
        }
        if (moreDialog != null) {
            moreDialog.dismiss();
            moreDialog = null;
        }
    }

    @Override
    public void performAction(int id, Object param) {
        switch (id) {
            case 34:
                mYozoApplication.performActionEvent(34, param);
                break;
            case 35:
                mYozoApplication.performActionEvent(35, param);
                break;
            case 58:
                findViewById(R.id._phone_application_toolbar).findViewById(R.id.font_color_view).setBackgroundColor((Integer) param);
                break;
            case 124:
                TextView textView = (TextView) findViewById(R.id._phone_application_toolbar).findViewById(R.id.text_text_size);
                if (param instanceof Integer) {
                    // An Integer size is converted through its string form to a float, while any
                    // other value is cast to Float directly. A param of another type throws
                    // ClassCastException.
                    textView.setText(getFontSize(Float.parseFloat(param.toString())));
                } else {
                    textView.setText(getFontSize((Float) param));
                }
                break;
            case 596:
                // Action 596 expects a Runnable and runs it 200 ms later. The Handler is created
                // on the calling thread, which therefore needs a Looper.
                Runnable r = (Runnable) param;
                Handler handler = new Handler();
                handler.postDelayed(r, 200);
                break;
            default:
                break;
        }
        mYozoApplication.performActionEvent(id, param);
    }

    /**
     * Renders the active document to a fixed PDF file in external storage and hands it to the
     * print helper. The dialog is shown before the task runs, and dismissing it cancels the task
     * and deletes the file, so the temporary PDF is removed whether printing finishes or is
     * abandoned.
     */
    protected void pdfPrint(final int leftRightMargin) {
        final PrintLoadingDialog dialog = new PrintLoadingDialog(this);
        int printStartPage = (int) getActionValue(13);
        final AsyncTask mTask = new AsyncTask() {
            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // An Integer result means the spreadsheet branch gave up (0 when the cut type is
                // 100 or more, 1 when the save failed), so only the dialog is closed. A null from
                // a cancelled task is not an Integer and still reaches the print call.
                if (!(o instanceof Integer)) {
                    File f = new File(Environment.getExternalStorageDirectory(), "printyozoDemo.pdf");
                    PrintHelper helper = new PrintHelper(AppFrameActivity.this);
                    helper.print(f.getAbsolutePath(), dialog);
                } else {
                    dialog.dismiss();
                }
            }

            @Override
            protected Object doInBackground(Object[] params) {
                File file = new File(Environment.getExternalStorageDirectory(), "printyozoDemo.pdf");
                // The cancel check runs once, before any work starts. A cancel issued after this
                // point does not stop the save that is already in progress.
                if (isCancelled()) {
                    return null;
                }
                // App type 0 is written through the spreadsheet exporter, which receives this task
                // and the margin. Every other type goes through action 155, and that branch never
                // returns an Integer.
                if (MainApp.getInstance().getAppType() == 0) {
                    int[] type = FileHelper.getSSCutType(MainApp.getInstance().getActivePane(), 2, false);
                    if (type[1] >= 100) {
                        return 0;
                    }
                    boolean success = FileHelper.saveXlsToPdf(MainApp.getInstance().getActivePane(), file, leftRightMargin, this);
                    if (!success) {
                        return 1;
                    }
                } else {
                    performAction(155, file);
                }
                return file;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog.show();
            }
        };
        // Each print call creates a new single-thread executor, so the task does not wait behind
        // other work queued on a shared AsyncTask executor.
        mTask.executeOnExecutor(Executors.newSingleThreadExecutor());
        // The listener is attached after execute, so it covers every dismiss path, including the
        // one in onPostExecute for an Integer result. Cancelling a task that has already finished
        // has no further effect.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mTask.cancel(true);
                File f = new File(Environment.getExternalStorageDirectory(), "printyozoDemo.pdf");
                if (f.exists()) {
                    f.delete();
                }
            }
        });
    }


    public View processAutoShapeAttr() {
        boolean isTextBox = (boolean) getActionValue(393);
        ViewAnimatorEx parent = new ViewAnimatorEx(this);
        Interactive shapeAttr = new ShapeAttributeCtl(this, this, parent);
        shapeAttr.setApplicationType(mAppType);
        List<String> titles = new ArrayList<String>();
        List<Integer> layouts = new ArrayList<Integer>();
        // The first tab depends on the app type: a layout tab for app type 1 and an order tab
        // otherwise. Color and effect tabs follow.
        titles.add((mAppType == 1 ? getResources().getString(R.string.a0000_layout) : getResources().getString(R.string.a0000_order)));
        layouts.add((mAppType == 1 ? R.layout.phone_panel_layout_phone : R.layout.eben_panel_order));
        titles.add(getResources().getString(R.string.a0000_color));
        layouts.add(R.layout.phone_panel_color_phone);

        titles.add(getResources().getString(R.string.a0000_effect));
        layouts.add(R.layout.phone_panel_effect);
        // A text tab is inserted at index 1 in both lists, so titles and layouts stay paired. For
        // a text box the order becomes first, text, color, effect, which gives four tabs instead
        // of three.
        if (isTextBox) {
            titles.add(1, getResources().getString(R.string.a0000_text));
            layouts.add(1, R.layout.eben_panel_shape_text);
        }
        String[] titleIndicator = titles.toArray(new String[titles.size()]);
        // TabView needs a primitive int array, so the boxed layout list is copied across one
        // element at a time.
        int[] ids = new int[layouts.size()];
        for (int i = 0; i < layouts.size(); i++) {
            ids[i] = layouts.get(i);
        }
        TabView childView = new TabView(AppFrameActivity.this, shapeAttr, titleIndicator, ids);
        childView.setId(isTextBox ? R.id._phone_tabview_textbox_attribute : R.id._phone_tabview_shape_attirbute);
        parent.addView(childView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return parent;
    }

    public View processBackgroundColor() {
        ViewAnimatorEx childview = new ViewAnimatorEx(this);
        BackgroundColorCtl background = new BackgroundColorCtl(this, this, childview, mAppType);
        String[] landTabName = new String[]{"背景颜色"};
        int[] ids = new int[]{R.layout._phone_panel_color_selector};
        TabView childView = new TabView(this, background, landTabName, ids);
        childview.addView(childView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return childview;
    }

    public View processCellAttr() {
        ViewAnimatorEx childview = new ViewAnimatorEx(this);
        SSFormatAttributeCtl ctl = new SSFormatAttributeCtl(this, this, childview);
        String[] tab_ss_format_indicators = getResources().getStringArray(R.array._phone_tabview_ss_format_indicators);
        // The titles and the page layouts come from two separate array resources and are matched
        // by index, so both arrays must have the same length and order. A missing resource id is
        // read as 0.
        TypedArray ar = getResources().obtainTypedArray(R.array._phone_tabview_ss_format_pageids);
        int len = ar.length();
        int[] ids = new int[len];
        for (int i = 0; i < len; i++) {
            ids[i] = ar.getResourceId(i, 0);
        }
        // The TypedArray is recycled only after all ids have been copied out of it, because it
        // must not be read after recycle.
        ar.recycle();
        TabView childView = new TabView(AppFrameActivity.this, ctl, tab_ss_format_indicators, ids);
        childView.setId(R.id._phone_tabview_text_attribute);
        childview.addView(childView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return childview;
    }

    public View processChartAttr() {
        ViewAnimatorEx panel_chart_container = new ViewAnimatorEx(this);
        ChartAttributeCtl chartAttr = new ChartAttributeCtl(this, this, panel_chart_container);
        String[] tab_ss_format_indicators = new String[4];
        tab_ss_format_indicators[0] = getString(R.string.a0000_types);
        tab_ss_format_indicators[1] = getString(R.string.a0000_option);
        tab_ss_format_indicators[2] = getString(R.string.a0000_x_axis);
        tab_ss_format_indicators[3] = getString(R.string.a0000_y_axis);
        int[] ids = {
                R.layout._phone_panel_chart_types,
                R.layout._phone_panel_chart_options,
                R.layout._phone_panel_chart_axis_x,
                R.layout._phone_panel_chart_axis_y};
        TabView childView = new TabView(AppFrameActivity.this, chartAttr, tab_ss_format_indicators, ids);
        childView.setId(R.id._phone_tabview_chart);
        panel_chart_container.addView(childView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The chart tabs are adjusted to the current chart type only after the TabView has been
        // added to the container, since the adjustment operates on the container.
        ChartAttributeCtl.setupTabViewByChartType(panel_chart_container, chartAttr.getChartType());
        return panel_chart_container;
    }

    public View processFontColor() {
        ViewAnimatorEx childview = new ViewAnimatorEx(this);
        FontColorCtl fontColor = new FontColorCtl(this, this, childview, mAppType);
        String[] titleIndicator = new String[]{getString(R.string.a0000_font_color)};
        int[] ids = new int[]{R.layout._phone_panel_color_selector};
        TabView childView = new TabView(this, fontColor, titleIndicator, ids);
        childview.addView(childView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return childview;
    }

    public View processFreeTableAttr() {
        ViewAnimatorEx childview = new ViewAnimatorEx(this);
        FreeTableAttributeCtl freeTableAttr = new FreeTableAttributeCtl(this, this, childview);
        int type = 0;
        // Presentations (type 2) always get the two-tab layout. Other app types get the extra
        // layout tab unless action 676 returns TRUE; a null result counts as false.
        if (mAppType != 2) {
            Boolean ret = (Boolean) getActionValue(676);
            if (ret == null || !ret) {
                type = 1;
            }
        }
        int[] ids;
        String[] titleIndicator;
        if (type == 0) {
            titleIndicator = new String[2];
            ids = new int[2];
            titleIndicator[0] = getString(R.string.a0000_style);
            titleIndicator[1] = getString(R.string.a0000_cell);
            ids[0] = R.layout._phone_panel_freetable_attribute;
            ids[1] = R.layout._phone_panel_freetable_cell;
        } else {
            titleIndicator = new String[3];
            ids = new int[3];
            titleIndicator[0] = getString(R.string.a0000_style);
            titleIndicator[1] = getString(R.string.a0000_layout);
            titleIndicator[2] = getString(R.string.a0000_cell);
            ids[0] = R.layout._phone_panel_freetable_attribute;
            ids[1] = R.layout.phone_panel_freetable_arrange_phone;
            ids[2] = R.layout._phone_panel_freetable_cell;
        }
        TabView childView = new TabView(this, freeTableAttr, titleIndicator, ids);
        childView.setId(R.id._phone_tabview_freetable);
        childview.addView(childView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return childview;
    }

    public View processSlideAttr() {
        ViewAnimatorEx childview = new ViewAnimatorEx(this);
        PGFormatAttributeCtl slideAttr = new PGFormatAttributeCtl(this, this, childview);
        String[] tab_ss_format_indicators = getResources().getStringArray(R.array._phone_tabview_pg_format_indicators);
        TypedArray ar = getResources().obtainTypedArray(R.array._phone_tabview_pg_format_pageids);
        int len = ar.length();
        int[] ids = new int[len];
        for (int i = 0; i < len; i++) {
            ids[i] = ar.getResourceId(i, 0);
        }
        ar.recycle();
        TabView childView = new TabView(this, slideAttr, tab_ss_format_indicators, ids);
        childview.addView(childView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return childview;
    }

    /**
     * 文字属性
     *
     * @return 文字属性
     */
    public View processTextAttr() {
        ViewAnimatorEx childview = new ViewAnimatorEx(this);
        // Action 676 must return a non-null Boolean here, because unboxing a null value throws
        // NullPointerException.
        boolean isTextBox = (boolean) getActionValue(676);
        Interactive textAttribute = new WPTextAttributeCtl(this, this, childview, isTextBox);
        textAttribute.setApplicationType(mAppType);
        String[] titleIndicator = new String[0];
        int[] ids = new int[0];
        // If mAppType is not 0, 1 or 2, both arrays stay empty and the TabView is built with no
        // tabs.
        if (mAppType == 0) {   //ss
            if (isTextBox) {
                titleIndicator = new String[3];
                ids = new int[3];
                titleIndicator[0] = getString(R.string.a0000_text);
                titleIndicator[1] = getString(R.string.a0000_bullet);
                titleIndicator[2] = getString(R.string.a0000_layout);

                ids[0] = R.layout.eben_panel_text;
                ids[1] = R.layout.eben_panel_text_bullets;
                ids[2] = R.layout.eben_panel_text_layout;
            } else {
                titleIndicator = new String[1];
                ids = new int[1];
                titleIndicator[0] = getString(R.string.a0000_text);
                ids[0] = R.layout.eben_panel_text;
            }
        } else if (mAppType == 1) {  //wp
            titleIndicator = new String[4];
            ids = new int[4];
            titleIndicator[0] = getString(R.string.a0000_text);
            titleIndicator[1] = getString(R.string.a0000_style);
            titleIndicator[2] = getString(R.string.a0000_bullet);
            titleIndicator[3] = getString(R.string.a0000_layout);
            ids[0] = R.layout.eben_panel_text;
            ids[1] = R.layout.eben_panel_text_style;
            ids[2] = R.layout.eben_panel_text_bullets;
            ids[3] = R.layout.eben_panel_text_layout;
        } else if (mAppType == 2) {  //pg
            titleIndicator = new String[3];
            ids = new int[3];
            titleIndicator[0] = getString(R.string.a0000_text);
            titleIndicator[1] = getString(R.string.a0000_bullet);
            titleIndicator[2] = getString(R.string.a0000_layout);
            ids[0] = R.layout.eben_panel_text;
            ids[1] = R.layout.eben_panel_text_bullets;
            ids[2] = R.layout.eben_panel_text_layout;
        }

        TabView childView = new TabView(this, textAttribute, titleIndicator, ids);
        childView.setId(R.id._phone_tabview_text_attribute);
        childview.addView(childView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return childview;
    }

    public void saveAsFile(String path, boolean isNewFile, boolean isSaveAs) {
        // For spreadsheets, editing is stopped first, and the save is skipped if the table is
        // still in edit mode after that.
        if (mAppType == 0) {
            mYozoApplication.stopEdit();
            if (mYozoApplication.getTableEditFlag()) {
                return;
            }
        }
        performAction(154, new Object[]{isSaveAs, path});
        // The field is only ever set to false: a true argument keeps the current value, and a
        // false argument clears it.
        this.isNewFile = isNewFile ? this.isNewFile : isNewFile;
    }

    @Override
    public void saveCompleted(String msg) {

    }

    @Override
    public void scrollView() {
    }

    public void setFrameTheme(int viewType) {
        int themeId;
        // App type 0 uses the spreadsheet style and type 2 the presentation style. Every other
        // value falls back to the word-processing style.
        switch (viewType) {
            case 0:
                themeId = R.style.style_ss;
                break;
            case 2:
                themeId = R.style.style_pg;
                break;
            default:
                themeId = R.style.style_wp;
                break;
        }
        setTheme(themeId);
    }

    public void setScrollFlag(boolean isflag) {
        mYozoApplication.setScrollFlag(isflag);
    }

    public void setSelectPath(String path, boolean isPdf) {
        if (isPdf) {
            // A null path is stored as an empty string, so later reads never see null.
            selectPDFPath = path == null ? "" : path;
        } else {
            selectPath = path == null ? "" : path;
        }
    }

    public void setTitleFileName(String fileName) {

        String showName = getIntent().getStringExtra("File_Name");
        // A File_Name extra that differs from fileName takes precedence and is shown as it is.
        // This path assumes mTitleText is not null, unlike the check below.
        if (showName != null && !(showName.equals(fileName))) {
            mTitleText.setText(showName);
            return;
        }
        if (mTitleText != null && mTitleText.getVisibility() == View.VISIBLE) {
            // Only the part after the last slash is displayed, for example "/sdcard/a/b.doc" is
            // shown as "b.doc".
            int r = fileName.lastIndexOf("/");
            if (r != -1) {
                mTitleText.setText(fileName.substring(r + 1));
            } else {
                mTitleText.setText(fileName);
            }

            int mOrientation = getResources().getConfiguration().orientation;
            // In portrait the title is shown, centred, only when startType is 0. In landscape it
            // is always visible.
            if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                if (startType == 0) {
                    mTitleText.setVisibility(View.VISIBLE);
                    mTitleText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                } else {
                    mTitleText.setVisibility(View.GONE);
                }
            } else {
                mTitleText.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setUploadURL(String url) {
        this.uploadURL = url;
    }

    public boolean shouldAdjustSize() {
        return adjustSize;
    }

    public void showGotoPageDialog() {

        // The go-to-page dialog opens only for app types 1 and 2. For type 1 outside view mode 1,
        // the scroll flag is set before the dialog is shown.
        if (mAppType == 1 || mAppType == 2) {
            if (mYozoApplication.getViewMode() == 1 || mAppType == 2) {
                FastPositioningDialog positionDialog = new FastPositioningDialog(AppFrameActivity.this);
                positionDialog.showPositionedDialog();
            } else {
                setScrollFlag(true);
                FastPositioningDialog positionDialog = new FastPositioningDialog(AppFrameActivity.this);
                positionDialog.showPositionedDialog();
            }
        }
    }

    public void showSaveDialog(boolean defaultVaule, boolean mIsExport) {
        SelectSavePathDialog dialog = new SelectSavePathDialog(this, R.style._no_title_transparent_dialog_nofullscreen, defaultVaule);
        dialog.show();
    }

    /**
     * The text is stored in pageInfo for the handler to read. Message 5 is removed and message 3
     * is posted after a 200 ms delay.
     */
    public void showToast(String toast) {
        pageInfo = toast;
        dynamicAddPageHandler.removeMessages(5);
        dynamicAddPageHandler.sendEmptyMessageDelayed(3, 200);
    }
}
