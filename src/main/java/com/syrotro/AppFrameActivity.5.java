package com.syrotro;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;
import com.syrotro.office.IYozoApplication;
import com.syrotro.office.R;
import com.syrotro.pdf.ui.widget.ToolButton;
import com.syrotro.pdf.ui.widget.ToolRadioGroup;
import com.syrotro.ui.AutoPositionPup;
import com.syrotro.ui.MorePup;
import com.syrotro.ui.control.IFrameAction;
import emo.main.MainApp;
import emo.main.SystemConfig;
import emo.main.YozoApplication;
import emo.system.link.ClipBoard;

import java.io.File;

public class AppFrameActivity extends AppCompatActivity implements
        DialogInterface.OnDismissListener, DialogInterface.OnShowListener,
        View.OnClickListener, View.OnTouchListener,
        IAppActionInterface, IYozoApplication.OpenCallback, IYozoApplication.SaveCallback,
        ToolRadioGroup.OnCheckedChangeListener, com.syrotro.temp.IYozoApplication.AppActionListener, IFrameAction {

    private Intent reOpenIntent;
    private boolean keyboardVisible;// 键盘是否显示在窗口上

    /**
     * 是否首次进入编辑状态
     */
    private boolean firstEdit = true;
    private int view_type = 1;

    private View mTitleBar;
    private View mToolBar;
    private View mClose;
    private TextView closeText;
    private View mSubmit;
    private View mMore;
    private View mSave;

    private TextView mTitleText;
    private ToolButton mBtnUndo;
    private ToolButton mBtnRedo;
    private ToolRadioGroup mViewSwitcher;
    private Button mBtnSplit;

    private YozoApplication mYozoApplication = null;

    private TextView pageNumber;
    private Animation mButtonAnimation;
    private ViewAnimator mToolbarAni;
    /**
     * 文件打开启动类型
     */
    private int startType = -1;

    private boolean isHomeKey;
    private ImageView mImageAppBack;
    private View tPGPlayer;
    private RelativeLayout allLayout;
    private MorePup moreDialog;
    private int usableHeightPortrait;
    private int usableHeightLandscape;
    private RelativeLayout findLayout;
    private RelativeLayout titlebar_layout;
    private AppFrameActivity instance;
    private boolean penWrite;
    private boolean submitFlag;
    private AutoPositionPup optionDialog = null;
    private AutoPositionPup insertDialog = null;
    private AutoPositionPup fontSizeDialog = null;
    private boolean isNeedResaveClose = false;
    private String file_path_real = "";
    private AutoPositionPup signDialog = null;

    @Override
    public void onCheckedChanged(ToolRadioGroup group, int checkedId) {
        if (group.getId() == R.id.title_bar_control_group) {
            if (checkedId == R.id.title_bar_sign) { // 铅签
                mToolBar.setVisibility(View.VISIBLE);
                mBtnUndo.setVisibility(View.INVISIBLE);
                mBtnRedo.setVisibility(View.INVISIBLE);

                performAction(409, null);
                if (getAppType() == 1) {
                    performAction(433, null);
                } else if (getAppType() == 2) {
                    performAction(453, null);
                } else if (getAppType() == 0) {
                    performAction(337, null);
                }
                mBtnSplit = (Button) findViewById(R.id.sign_split);
                // App type 38 never shows the split button.
                if ((MainApp.getInstance().getAppType() == 38)) {
                    mBtnSplit.setVisibility(View.GONE);
                }
                // This runs after the current UI pass. It then waits 200 ms on the UI thread
                // before the follow-up actions.
                mTitleBar.post(new Runnable() {

                    public void run() {
                        try {
                            Thread.sleep(200);
                            performAction(338, null);
                            performAction(451, null);

                            //未划分前才有可能弹出菜单
                            if (mBtnSplit == null || mBtnSplit.isSelected() == true) {
                                return;
                            }
                            // Automatic splitting happens only on EBEN models or when penWrite is
                            // set, and never for app type 38.
                            if (Build.MODEL.startsWith("EBEN") || penWrite) {
                                if (MainApp.getInstance().getAppType() != 38) {
                                    mBtnSplit.performClick();
                                }
                            }
                        } catch (Exception ex) {
                        }
                    }
                });

                mToolbarAni.setDisplayedChild(1);
                findViewById(R.id.enter_sign).setEnabled(false);
                findViewById(R.id.sign_eraser).setEnabled(true);
            } else if (checkedId == R.id.title_bar_edit) {
                mToolBar.setVisibility(View.VISIBLE);
                // Undo and redo start disabled only on the first entry into edit mode. After that
                // they keep whatever state the document sets.
                if (firstEdit) {
                    mBtnUndo.setEnabled(false);
                    mBtnRedo.setEnabled(false);
                    firstEdit = false;
                }
                mBtnUndo.setVisibility(View.VISIBLE);
                mBtnRedo.setVisibility(View.VISIBLE);

                performAction(409, null);
                performAction(410, null);
                if (getAppType() == 1) {
                    performAction(433, null);
                } else if (getAppType() == 2) {
                    performAction(453, null);
                } else if (getAppType() == 0) {
                    performAction(337, null);
                }

                mToolbarAni.setDisplayedChild(0);

                // view_type records the current mode, 2 for edit and 1 for read. onClick uses it
                // to decide which way the edit button toggles.
                view_type = 2;
            } else if (checkedId == R.id.title_bar_read) {
                // The soft keyboard is closed before the toolbar is hidden in read mode.
                hideSoftInput();
                mToolBar.setVisibility(View.GONE);
                mBtnRedo.setVisibility(View.INVISIBLE);
                mBtnUndo.setVisibility(View.INVISIBLE);

                performAction(410, null);
                performAction(336, null);
                if (getAppType() == 1) {
                    performAction(434, null);
                } else if (getAppType() == 2) {
                    performAction(454, null);
                }
                view_type = 1;
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id._phone_searchbar_btn_expand
                || id == R.id._phone_searchbar_btn_search
                || id == R.id._phone_searchbar_btn_previous
                || id == R.id._phone_searchbar_btn_next
                || id == R.id._phone_replacebar_btn_replace_one
                || id == R.id._phone_replacebar_btn_replace_all
                || id == R.id.toolbar_btn_undo
                || id == R.id.toolbar_btn_redo
                || id == R.id.toolbar_btn_sign
                || id == R.id.toolbar_btn_tools
                || id == R.id.toolbar_btn_insert
                || id == R.id.button_ppt_play
                || id == R.id.button_word_revise
                || id == R.id.title_bar_revise
                || id == R.id.button_about
                || id == R.id.button_help
                || id == R.id.button_find) {
            processToolbarClickEvent(id);
        } else if (id == R.id.button_saveas
                || id == R.id.button_goto
                || id == R.id.button_revise_off
                || id == R.id.button_revise_on
                || id == R.id.button_bookmark
                || id == R.id.button_close
                || id == R.id.button_play
                || id == R.id.button_export_pdf
                || id == R.id.button_print
                || id == R.id.button_wp_background) {
            onToolbarClick(view);
        } else if (id == R.id.title_bar_back_image
                || id == R.id.title_bar_close) {
            onBackPressed();
        } else if (id == R.id.title_bar_more) {// 更多
            hideSoftInput();
            // Pending pen input is packed before the menu or save, so it is included in the
            // document state.
            packIsf();
            showMenuMore();
        } else if (id == R.id.title_bar_save) { // 保存
            // Saving only happens when the application reports unsaved changes. isNeedResaveClose
            // is cleared so this save does not close the activity.
            if (mYozoApplication.needAlertSave()) {
                isNeedResaveClose = false;
                packIsf();
                saveFile(false);
            }
        } else if (id == R.id.title_bar_submit) {// 提交
            // submitFlag marks this save as a submit. It always saves with the flag true, even
            // without changes.
            submitFlag = true;
            packIsf();
            saveFile(true);
        } else if (id == R.id.title_bar_edit) { // 编辑
            if (view_type == 2) {
                enterNormalView(true);
            } else {
                enterEditView(true);
            }
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (getAppType() == 2) {
            performAction(0, null);
        }


        // Every open popup is dismissed on a configuration change, so none stays open across the
        // orientation change.
        if (optionDialog != null && optionDialog.isShowing()) {
            optionDialog.dismiss();
        }

        if (insertDialog != null && insertDialog.isShowing()) {
            insertDialog.dismiss();
        }

        if (moreDialog != null && moreDialog.isShowing()) {
            moreDialog.dismiss();
        }

        if (fontSizeDialog != null && fontSizeDialog.isShowing()) {
            fontSizeDialog.dismiss();
        }
        if (signDialog != null && signDialog.isShowing()) {
            signDialog.dismiss();
        }

        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
        // In portrait the title shows only when startType is 0, and it is then centred. Landscape
        // always shows it.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (startType != 0) {
                mTitleText.setVisibility(View.GONE);
            } else {
                mTitleText.setVisibility(View.VISIBLE);
                mTitleText.setGravity(Gravity.CENTER);
            }
        } else {
            mTitleText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);

        int width = dm.widthPixels;
        int height = dm.heightPixels;
        //屏幕尺寸,水平像素与垂直像素
        double screenSize = Math.sqrt(Math.pow(width / dm.xdpi, 2) + Math.pow(height / dm.ydpi, 2));
        // Seven inches or more is treated as a tablet. SystemConfig.PHONE is global, so this must
        // be set before the application is initialised below.
        if (screenSize >= 7) {
            SystemConfig.PHONE = false;
        } else {
            SystemConfig.PHONE = true;
        }

        mYozoApplication = YozoApplication.getInstance();
        mYozoApplication.init(this, appActionListener);

        int titleHeight = getResources().getDimensionPixelSize(R.dimen.title_bar_height);
        int toolHeight = getResources()
                .getDimensionPixelSize(R.dimen.toolbar_height);
        // The combined title bar and toolbar height is handed to the application before the layout
        // is inflated.
        mYozoApplication.performActionEvent(394, titleHeight + toolHeight);

        setContentView(R.layout.phone_application_frame);

        allLayout = (RelativeLayout) findViewById(R.id.layout);
        mTitleBar = findViewById(R.id._phone_application_title_bar);
        mTitleBar.findViewById(R.id.title_bar_edit).setVisibility(View.VISIBLE);

        findLayout = (RelativeLayout) findViewById(R.id.layout_find);
        titlebar_layout = (RelativeLayout) findViewById(R.id.titlebar_layout);

        mSave = mTitleBar.findViewById(R.id.title_bar_save);
        mSave.setVisibility(View.VISIBLE);
        mSave.setOnClickListener(this);

        mViewSwitcher = (ToolRadioGroup) mTitleBar.findViewById(R.id.title_bar_control_group);
        mViewSwitcher.setVisibility(View.VISIBLE);
        mViewSwitcher.setOnCheckedChangeListener(this);

        mTitleText = (TextView) mTitleBar.findViewById(R.id.title_bar_title);
        mImageAppBack = (ImageView) mTitleBar.findViewById(R.id.title_bar_back_image);

        mMore = mTitleBar.findViewById(R.id.title_bar_more);
        mMore.setOnClickListener(this);

        mSubmit = mTitleBar.findViewById(R.id.title_bar_submit);
        mSubmit.setOnClickListener(this);

        mClose = mTitleBar.findViewById(R.id.title_bar_close);
        mClose = mTitleBar.findViewById(R.id.title_bar_close);
        mClose.setOnClickListener(this);

        closeText = (TextView) mTitleBar.findViewById(R.id.title_close_text);

        mToolBar = findViewById(R.id._phone_application_toolbar);
        tPGPlayer = (View) mTitleBar.findViewById(R.id.title_bar_play);
        tPGPlayer.setOnClickListener(this);

        mBtnUndo = (ToolButton) findViewById(R.id.toolbar_btn_undo);
        mBtnUndo.setOnClickListener(this);

        mBtnRedo = (ToolButton) findViewById(R.id.toolbar_btn_redo);
        mBtnRedo.setOnClickListener(this);

        pageNumber = (TextView) findViewById(R.id.yozo_ui_page_number);
        pageNumber.setVisibility(View.INVISIBLE);
        mButtonAnimation = AnimationUtils.loadAnimation(this, R.anim.z_exitalpha);
        pageNumber.startAnimation(mButtonAnimation);

        LinearLayout mTitleAppBack = (LinearLayout) findViewById(R.id.title_bar_back_layout);
        mTitleAppBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        instance = this;


        // Request code 11111 must match the check in onRequestPermissionsResult. Until the
        // permission is granted, no file is opened here.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE
                    }, 11111);
        } else {
            openFile(getIntent());
            // OFD files stay read-only in this path, so the edit switch is hidden. file_path_real
            // is compared in lower case, so ".OFD" matches as well.
            if (file_path_real.toLowerCase().endsWith(".ofd")) {
                findViewById(R.id.title_bar_edit).setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onDestroy() {
        // reOpenIntent is set only by onNewIntent, when a different file was asked for while this
        // one was open. It is started here, before the process exit at the end of this method, so
        // that the new file still opens.
        if (reOpenIntent != null) {
            Intent sendIntent = new Intent(AppFrameActivity.this, AppFrameActivity.class);
            sendIntent.setData(reOpenIntent.getData());
            if (reOpenIntent.getData() == null) {
                sendIntent.putExtra("File_Name", reOpenIntent.getStringExtra("File_Path"));
                sendIntent.putExtra("File_Path", reOpenIntent.getStringExtra("File_Path"));
                sendIntent.putExtra("Start_Type", reOpenIntent.getIntExtra("Start_Type", -1));
            }
            startActivity(reOpenIntent);
            reOpenIntent = null;
        }
        mYozoApplication.dispose();
        super.onDestroy();
        // The process is ended outright. Anything posted or scheduled after this point never runs,
        // so the reopen launch above has to come first.
        System.exit(0);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // References are cleared on dismiss so the null and isShowing checks elsewhere see that
        // the dialog is gone.
        if (dialog == optionDialog) {
            optionDialog = null;
        } else if (dialog == moreDialog) {
            if (moreDialog != null) {
                moreDialog.dismiss();
            }
            moreDialog = null;
        } else if (dialog == fontSizeDialog) {
            fontSizeDialog = null;
        }
    }

    /**
     * Usable height is cached separately per orientation and only while the keyboard is visible.
     * It is saved only when the value changes.
     */
    public void onGlobalLayoutChanged(boolean appBegin, boolean visible, int usableHeight) {
        this.keyboardVisible = visible;
        if (visible) {
            if (isPortrait()) {
                if (usableHeightPortrait != usableHeight) {
                    usableHeightPortrait = usableHeight;
                    saveUsableHeight();
                }

            } else {
                if (usableHeightLandscape != usableHeight) {
                    usableHeightLandscape = usableHeight;
                    saveUsableHeight();
                }
            }
        }
        this.keyboardVisible = visible;
        performAction(580, visible);
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null && instance != null) {
            String newFilePath = extras.getString("File_Path");
            if (newFilePath != null && newFilePath.equals(instance.mYozoApplication.getFilePath())) {
                return;
            }
        }

        super.onNewIntent(intent);
        // With unsaved changes the user picks save, don't save or cancel. Otherwise the activity
        // finishes at once and onDestroy opens the new intent.
        if (instance != null && mYozoApplication.needAlertSave()) {
            String fileName = mYozoApplication.getFilePath();
            final Intent intentFinal = intent;
            // Only the file name after the last separator is shown. With no separator, lastIndexOf
            // gives -1, so the whole path is used.
            String warmTxt = instance.getResources().getString(R.string.a0000_w60231_1) +
                    fileName.substring(fileName.lastIndexOf(File.separator) + 1) +
                    instance.getResources().getString(R.string.a0000_w60231_2);
            AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(R.string.dialog_hint).setMessage(warmTxt)
                    .setPositiveButton(R.string.a0000_save, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // reOpenIntent is stored after the save starts, so the new file is
                            // launched from onDestroy once this activity goes away.
                            saveFile(true);
                            reOpenIntent = intentFinal;
                        }
                    }).setNeutralButton(R.string.a0000_notsave, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The edits are dropped. finish leads to onDestroy, which starts the
                            // stored intent.
                            reOpenIntent = intentFinal;
                            if (instance != null) {
                                instance.finish();
                            }
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel keeps the current file open and drops the new intent.
                            dialog.dismiss();
                        }
                    }).create();
            alertDialog.show();
        } else {
            reOpenIntent = intent;
            if (instance != null) {
                instance.finish();
            }
        }
    }

    @Override
    public void onPGEndPlaying() {
    }

    @Override
    protected void onPause() {
        hideSoftInput();
        // The clipboard focus change is delayed by 500 ms. onResume posts the matching change with
        // the same delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ClipBoard.focusChanged(AppFrameActivity.this, false);
            }
        }, 500);
        super.onPause();
        performAction(411, null);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 11111) {
            // An empty result array, as when the request is interrupted, is handled the same as a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openFile(getIntent());
            } else {
                // Permission Denied
                new AlertDialog.Builder(AppFrameActivity.this, R.style.alert_dialog).setTitle(R.string.dialog_hint)
                        .setMessage(R.string.permission_message)
                        .setCancelable(false)
                        .setPositiveButton(R.string.go_to_setting, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent("android.intent.action.MANAGE_APP_PERMISSIONS");
                                // This opens the system permission screen for this package so the
                                // user can grant storage access. Cancel closes the activity.
                                intent.putExtra("android.intent.extra.PACKAGE_NAME", "com.syrotro.office");
                                intent.putExtra("hideInfoButton", true);
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        }).setNegativeButton(R.string._cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ClipBoard.focusChanged(AppFrameActivity.this, true);
            }
        }, 500);

        // The resume action is sent only once the application and its main app exist.
        if (null != mYozoApplication && null != mYozoApplication.getMainApp()) {
            mYozoApplication.performActionEvent(630, null);
        }
        // isHomeKey is reset on every resume.
        isHomeKey = false;
    }

    @Override
    public void onShow(DialogInterface dialog) {
    }


}
