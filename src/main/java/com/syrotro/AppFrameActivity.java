/*
 * Hosts a document engine obtained from YozoApplication inside an activity frame made of a title
 * bar, a switchable format toolbar, search and replace bars and several pop-up panels. onCreate
 * sizes the screen, initialises the engine with appActionListener and inflates the frame. It then
 * calls openFile either directly or once the storage permission is granted; openFile turns the
 * start intent into a local path and hands it to the engine. Engine callbacks (appViewCreated,
 * openCompleted, appActionListener) then set up the read, edit or sign mode, while user taps go
 * through onClick and performAction, which forwards each action id to the engine. Closing runs
 * CloseFile, an optional save prompt and uploadFile, and setReturnData packs the result intent;
 * fields such as view_type, mAppType, startType, findFlag and searchPreString are shared by all
 * these paths.
 */
package com.syrotro;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;
import com.syrotro.util.DensityUtil;
import com.syrotro.net.UploadFile;
import com.syrotro.office.IYozoApplication;
import com.syrotro.pdf.ui.widget.ToolButton;
import com.syrotro.pdf.ui.widget.ToolRadioGroup;
import com.syrotro.pdf.ui.widget.ViewAnimatorEx;
import com.syrotro.ui.AutoPositionPup;
import com.syrotro.ui.MorePup;
import com.syrotro.ui.control.IFrameAction;
import com.syrotro.ui.control.TableDialogCtl;
import emo.main.PasswordDialog;
import emo.main.YozoApplication;
import emo.pg.animatic.PGPlayActivity;

import java.io.File;
import java.util.Hashtable;
import java.util.List;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Rect;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.TextAppearanceSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import com.syrotro.net.DownLoadListener;
import com.syrotro.net.DownloadFile;
import com.syrotro.office.R;
import com.syrotro.pdf.ui.widget.RadioToolButton;
import com.syrotro.pdf.ui.widget.TabView;
import com.syrotro.ui.control.FunctionPanelCtl;
import com.syrotro.ui.control.SearchCallBack;
import com.syrotro.ui.control.SearchHelper;
import com.syrotro.ui.control.SignAttributeCtl;
import emo.main.SystemConfig;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Checkable;
import android.widget.RadioGroup;
import com.syrotro.ui.FontSizeAdapter;
import com.syrotro.ui.control.InsertCtl;
import emo.interfacekit.table.FTControlUtil;
import emo.main.MainApp;
import java.util.ArrayList;
import java.util.Vector;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.inputmethod.InputMethodManager;
import com.syrotro.pdf.ui.widget.FontSizeDialog;
import com.syrotro.pdf.ui.widget.WidgetUtil;
import emo.main.FileHelper;
import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import emo.system.link.ClipBoard;
import android.view.MotionEvent;
import com.syrotro.pdf.ui.widget.BookmarkDialog;
import com.syrotro.ui.launchui.FileManagerUtility;
import android.content.ContentResolver;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import com.itextpdf.text.PrintHelper;
import android.os.AsyncTask;
import com.syrotro.pdf.ui.widget.PrintLoadingDialog;
import com.syrotro.pdf.ui.widget.SelectSavePathDialog;
import com.syrotro.ui.control.BackgroundColorCtl;
import com.syrotro.ui.control.ChartAttributeCtl;
import com.syrotro.ui.control.FontColorCtl;
import com.syrotro.ui.control.FreeTableAttributeCtl;
import com.syrotro.ui.control.Interactive;
import com.syrotro.ui.control.PGFormatAttributeCtl;
import com.syrotro.ui.control.SSFormatAttributeCtl;
import com.syrotro.ui.control.ShapeAttributeCtl;
import com.syrotro.ui.control.WPTextAttributeCtl;
import emo.main.FastPositioningDialog;
import java.util.concurrent.Executors;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import com.syrotro.net.UploadListener;
import com.syrotro.pdf.ui.widget.CompoundToolButton;

/**
 * The activity is its own listener for dialogs, clicks, touches and the title-bar radio group, and
 * it also implements the engine's open and save callbacks, so the engine calls straight back into
 * it. Engine action events are handled by the separate appActionListener field, not by the empty
 * onAppActionPerformed further down.
 */
public class AppFrameActivity extends AppCompatActivity implements DialogInterface.OnDismissListener,
        DialogInterface.OnShowListener, View.OnClickListener, View.OnTouchListener, IAppActionInterface,
        IYozoApplication.OpenCallback, IYozoApplication.SaveCallback, ToolRadioGroup.OnCheckedChangeListener,
        com.syrotro.temp.IYozoApplication.AppActionListener, IFrameAction
{
    /**
     * view_type holds these values, but several methods compare it with the literals 1 and 2
     * rather than with the constants, so renumbering them would silently break those checks.
     */
    public static final int NORMAL_VIEW = 1;

    public static final int EDIT_VIEW = 2;

    public static final int SEARCH_VIEW = 3;

    public static final int REPLACE_VIEW = 4;

    /**
     * Message codes for dynamicAddPageHandler. showToast sends the literal 3 and removes the
     * literal 5, so these values must stay in step with it. CHANGE_PAGE_INDEX shares the value 3
     * with SEARCH_VIEW, but the two are never compared with each other.
     */
    public static final int CHANGE_PAGE_INDEX = 3;
    public static final int LET_IT_INVISIBLE = 5;

    public static final int CLEAR_ZOOM_FLAG = 6;

    /**
     * Title-bar widgets, looked up once in onCreate and reused by the mode-switch, menu and close
     * logic.
     */
    private View mTitleBar;
    private TextView mTitleText;
    private EditText mSearchEdit;
    private EditText mReplaceEdit;
    private ImageButton mPGPlayer;
    private View tPGPlayer;
    private View mSubmit;
    private View mClose;
    private View mSave;
    private View mMore;

    private View mToolBar;
    private ViewAnimator mToolbarAni;
    private ToolRadioGroup mViewSwitcher;
    private ToolButton mBtnUndo;
    private ToolButton mBtnRedo;
    private ImageView mImageAppBack;

    private Button mBtnSplit;
    private Button mWpRevise;
    private View mWpBarRevise;

    private RelativeLayout findLayout;
    private LinearLayout findSelectionLayout;
    View searchGropView;
    private LinearLayout blankLayout;
    private TextView closeText;
    private RelativeLayout allLayout;
    private RelativeLayout titlebar_layout;
    private FrameLayout application;
    ViewAnimatorEx animatorSign;

    private String mFiName; // File Name
    /**
     * Baseline of the opened file, filled in by appViewCreated. setReturnData and uploadFile
     * compare the current path and modification time against it to decide whether the document was
     * saved to a new place or rewritten.
     */
    private String firstFileName;
    /**
     * Path reported back as UriReturn and used as the upload source. It is set in appViewCreated
     * and refreshed by CloseFile when the engine reports a path longer than two characters.
     */
    private String openFilePath;

    private boolean mPwDlgShowed;

    private FindandReplaceHelper findandrepalceHelper;

    /**
     * Created lazily by openFile only when the ID_CLOSED or ID_SUBMIT extra is present, and keyed
     * by those extra names.
     */
    private Hashtable<String, String> buttonText;

    /**
     * 1 means read view and 2 means edit view. It is changed by onCheckedChanged, enterEditView,
     * enterNormalView and appViewCreated, and it gates the toolbar state refresh, the find item in
     * the more menu and whether replace can be unlocked.
     */
    private int view_type = NORMAL_VIEW;

    private YozoApplication mYozoApplication = null;

    /**
     * openFile sets it from the extension (1 for word-processing files, 0 for spreadsheets, 2 for
     * presentations) and openCompleted then replaces it with the type the engine reports.
     * checkSaveStatus pairs type 38 with .ofd files.
     */
    private int mAppType = 1;

    private String mTitle = "";

    public static boolean pgApplyToAll = false;
    /**
     * Each pop-up is rebuilt on every show and stored here so that panelHide,
     * onConfigurationChanged and onDismiss can close or forget it.
     */
    private AutoPositionPup optionDialog = null;
    private AutoPositionPup insertDialog = null;
    private AutoPositionPup fontSizeDialog = null;
    private AutoPositionPup signDialog = null;

    private View exitFullScreen = null;
    /**
     * Index 1 is the case-sensitive flag and index 2 the whole-word flag; FindandReplaceHelper's
     * checkboxes set them. Every find and replace call sends them as the first two elements of its
     * argument array.
     */
    boolean[] findFlag = new boolean[3];

    /**
     * Theme type for a locally created document: getNewFileInfo sets it to 1, 0 or 2 for input
     * types 2, 1 and 3, and initActionBar uses it instead of the title's extension when isLocalNew
     * is true.
     */
    private int isNewFileType = -1;
    /**
     * -1 when no start mode was given. openFile maps the read, edit and handwrite requests to 0, 1
     * and 2, and action 487 sets 6. appViewCreated turns the value into a checked mode, and 0
     * additionally counts as read-only in CloseFile, uploadFile and setTitleFileName.
     */
    private int startType = -1;
    private AppFrameActivity instance;
    private MorePup moreDialog;

    /**
     * -2 means no revise status was supplied, so nothing is sent to action 479. Values above 1
     * switch the revise buttons to show/hide labels instead of enter/quit labels.
     */
    private int reviseStatus = -2;

    private String selectPDFPath;
    private String selectPath;
    /**
     * Set by action 647 before it shows a zoom message. While it is true, action 606 messages are
     * dropped so the zoom text is not overwritten; CLEAR_ZOOM_FLAG clears it 1000 ms after each
     * page-number message.
     */
    private boolean showZoomInfo;

    /**
     * Comes from the Can_Write extra, default true. When false, appViewCreated hides the sign
     * button, and openFile turns a handwrite start into start type 4.
     */
    private boolean canWrite = true;

    /**
     * Picks between the plain and the "_Type" view-status strings that setReturnData reports.
     */
    private boolean closeFlag;

    /**
     * Set when the about dialog or the more menu opens and reset in onResume.
     */
    private boolean isHomeKey;

    private boolean showReviseButton = false;

    private boolean saveAsFlag = false;

    /**
     * Defaults to true and is overwritten by the IS_OA extra. It decides which revise button is
     * wired up and whether OA download URLs bypass the extension check on save.
     */
    private boolean isOA = true;

    /**
     * When true for word-processing files, setReturnData adds the inserted and deleted text lists
     * that the engine returns for action 491.
     */
    private boolean updateText = false;

    /**
     * OA transfer settings from the start extras. A download URL longer than 3 characters makes
     * openFile download before opening. An upload URL longer than 10 characters makes uploadFile
     * send the changed file together with documentFrom, xPara and xToken.
     */
    private String downloadURL_OA = null;
    private String uploadURL_OA = null;
    private String documentFrom = null;
    private String xPara = null;
    private String xToken = null;

    /**
     * resave_pdf_path asks for a PDF copy after each save of word-processing or presentation
     * files. isNeedResaveClose makes sure that export runs only once per save: it is cleared
     * before a save starts and set when the export begins.
     */
    private String resave_pdf_path = null;
    private boolean isNeedResavePdf = false;
    private boolean isNeedResaveClose = false;

    /**
     * Undo and redo are disabled the first time edit view is entered; after that their enabled
     * state comes only from engine actions 34 and 35.
     */
    private boolean firstEdit = true;
    private boolean keyboardVisible;
    private boolean onPauseFlag;
    private boolean penWrite;
    /**
     * Set by the submit button and read and reset by setReturnData, which reports "Submit" instead
     * of "Closed".
     */
    private boolean submitFlag;
    private boolean adjustSize = true;
    private boolean isEdit = false;

    /**
     * Fade played by dynamicAddPageHandler when the page-number label is hidden.
     */
    private Animation mButtonAnimation;
    private TextView pageNumber;
    private String pageInfo;
    /**
     * Intent saved by onNewIntent; onDestroy starts it so that another document can open after
     * this one has closed.
     */
    private Intent reOpenIntent;

    private UploadFile upload;
    private String uploadURL;

    /**
     * Usable heights with the soft keyboard open, one per orientation. They are persisted under
     * "usable_height" by onGlobalLayoutChanged and read by action 596 to size the floating window.
     * toolbarHeight is the combined title-bar and toolbar height computed in onCreate.
     */
    private int usableHeightLandscape;
    private int usableHeightPortrait;
    private int toolbarHeight = 0;

    /**
     * Resolved path assigned at the end of openFile and empty before then; it drives the .ofd and
     * .opd checks in menus and mode setup.
     */
    private String file_path_real = "";
    /**
     * Last text searched. next, previous and replace rerun findAll only when the text differs from
     * it, so the engine's match set is refreshed before stepping. Closing the search bar resets it
     * to empty.
     */
    private String searchPreString = "";

    private ActionMode mActionMode;

    /**
     * Receives engine events. onCreate passes it to init, so every action id the engine raises
     * arrives here, and ids not listed below are ignored.
     */
    private IYozoApplication.AppActionListener appActionListener = new IYozoApplication.AppActionListener() {
        @Override
        public void onAppActionPerformed(int actionID,  Object args) {
            switch (actionID) {
                // For 34 and 35 the argument is a Boolean that becomes the enabled state of the
                // undo or redo button.
                case 34:
                    mBtnUndo.setEnabled((Boolean) args);
                    break;

                case 35:
                    mBtnRedo.setEnabled((Boolean) args);
                    break;

                // Finishes without calling setReturnData, so the caller gets whatever result was
                // set earlier.
                case 283:
                    AppFrameActivity.this.finish();
                    break;

                case 284:
                    processToolbarClickEvent(actionID);
                    break;

                case 308:
                    setReturnData();
                    break;

                // Restores the title bar after another view hid it. The toolbar comes back only
                // when the edit view is active.
                case 418: {
                    mTitleBar.setVisibility(View.VISIBLE);
                    if (view_type != EDIT_VIEW)
                    {
                        mToolBar.setVisibility(View.GONE);
                    }
                    else
                    {
                        mToolBar.setVisibility(View.VISIBLE);
                    }
                }
                break;
                case 439:
                {

                    // The first array element is the selection type that updateToolbarState
                    // switches on. runOnUiThread makes sure the widget updates run on the main
                    // thread whichever thread delivers the event.
                    Object[] array = (Object[]) args;
                    if(array!=null){
                        final int selectType=(Integer)array[0];
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateToolbarState(selectType);

                            }
                        });
                    }
                }
                break;
                // Zoom messages from 606 are suppressed while a 647 message is still on screen.
                case 606:
                {
                    if (showZoomInfo) {
                        return;
                    }
                    showZoomInfo = false;
                    showToast(args.toString());
                }
                break;
                case 647:
                    showZoomInfo = true;
                    showToast(args.toString());
                    break;

                // If an OA upload URL is configured, uploadFile handles the upload and the exit;
                // otherwise the result is packed and the activity closes straight away.
                case 435:
                    if (uploadURL_OA != null && uploadURL_OA.length() > 10 && mYozoApplication != null) {
                        uploadFile();
                        return;
                    }
                    setReturnData();
                    AppFrameActivity.this.finish();
                    break;

                case 596:
                {
                    // Height for the floating window. Without a stored keyboard height it falls
                    // back to half the content height in portrait or 60% in landscape, e.g. 1800
                    // px becomes 900, and 1000 px becomes 600.
                    int usableHeight = getUsableHeightWhenKeyboardOn();
                    if (usableHeight == 0)
                    {
                        int screenHeight = findViewById(android.R.id.content).getHeight();
                        boolean isPortrait = isPortrait();
                        if (isPortrait)
                        {
                            usableHeight = Math.round((float)screenHeight/2);
                        }
                        else
                        {
                            usableHeight = Math.round((float)screenHeight * 0.6f);
                        }
                    }

                    // Example: 900 px usable, a 120 px toolbarHeight and no spreadsheet bottom bar
                    // send 780 px to action 579.
                    usableHeight -= toolbarHeight
                            + getAppBottomOffset();  //计算工具条高度 和 底部可能存留的 Padding
                    performAction(579, usableHeight);      //传递流动窗口大小给内核

                    // The argument must be a Runnable. Posting it to a new Handler runs it after
                    // this callback returns, on the current thread's looper.
                    Runnable runnable = (Runnable)args;
                    new Handler().post(runnable);
                }
                break;

                case 487:
                {
                    // Shows the protected-document banner with a close button that only hides it.
                    // Start type 6 makes appViewCreated, if it runs later, hide the sign button
                    // and pick edit mode for new files and read mode otherwise.
                    final View protectedMessageViewForWP = findViewById(com.syrotro.office.R.id.protectedmessage);
                    ((ImageView) protectedMessageViewForWP.findViewById(com.syrotro.office.R.id.closeMessage))
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    protectedMessageViewForWP.setVisibility(View.GONE);
                                }
                            });
                    startType = 6;
                    protectedMessageViewForWP.setVisibility(View.VISIBLE);
                }
                break;

                case 629:
                {
                    // Starts the playback activity with request code 9999.
                    Intent intent = new Intent(AppFrameActivity.this, PGPlayActivity.class);
                    AppFrameActivity.this.startActivityForResult(intent, 9999);
                }
                break;

                case 420:
                {
                    // let the user pick any openable file
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    // The request code equals the action id 420, so onActivityResult matches it,
                    // resolves the picked URI to a path and sends it to engine action 252.
                    intent.setType("*/*");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    AppFrameActivity.this.startActivityForResult(intent, actionID);
                }
                break;

                case 421:
                    new TableDialogCtl(AppFrameActivity.this, AppFrameActivity.this).show();
                    break;

                case 449:
                {
                    // after saving, export the pending PDF copy once before reporting completion
                    if (!isNeedResaveClose && resave_pdf_path != null && (mAppType == 1 || mAppType == 2)) {
                        // The export runs only once per save: the next 449 finds isNeedResaveClose
                        // set and shows the save-complete toast. The parent folder is created
                        // first so the engine can write the PDF.
                        isNeedResaveClose = true;
                        File file = new File(resave_pdf_path);
                        if (!file.getParentFile().exists()){
                            file.getParentFile().mkdirs();
                        }
                        mYozoApplication.performActionEvent(508, file.getPath());
                        return;
                    }
                    Toast.makeText(AppFrameActivity.this, com.syrotro.office.R.string.a0000_Save_Complete,
                            Toast.LENGTH_SHORT).show();
                }
                break;

                case 450:
                    Toast.makeText(AppFrameActivity.this, com.syrotro.office.R.string.a0000_export_pdf_complete,
                            Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
        }

        // Answers null for every key; the activity's own onAppRequestValue is the one that returns
        // theme values.
        @Override
        public Object onAppRequestValue(int key) {
            return null;
        }

    };

    /**
     * Opens the privacy statement screen and passes the current app type as File_Type.
     */
    private View.OnClickListener privacyPolicyListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(AppFrameActivity.this, PrivacyStatementActivity.class);
            intent.putExtra("File_Type", getAppType());
            startActivity(intent);
        }
    };

    /**
     * Controls the transient page-number label. A new CHANGE_PAGE_INDEX cancels the pending hide
     * and schedules a new one 1500 ms later, so two messages 300 ms apart keep the label up until
     * 1500 ms after the second. The 1000 ms zoom-flag clear is not cancelled, so both scheduled
     * clears still run.
     */
    public Handler dynamicAddPageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CHANGE_PAGE_INDEX:
                    pageNumber.setText(pageInfo);
                    pageNumber.setVisibility(View.VISIBLE);
                    dynamicAddPageHandler.removeMessages(LET_IT_INVISIBLE);
                    dynamicAddPageHandler.sendEmptyMessageDelayed(LET_IT_INVISIBLE, 1500L);
                    dynamicAddPageHandler.sendEmptyMessageDelayed(CLEAR_ZOOM_FLAG, 1000L);
                    break;
                // Hides the label and plays the fade set up in onCreate.
                case LET_IT_INVISIBLE:
                    pageNumber.setVisibility(View.INVISIBLE);
                    pageNumber.startAnimation(mButtonAnimation);
                    break;
                case CLEAR_ZOOM_FLAG:
                    showZoomInfo = false;
                    break;
                default:
                    break;
            }
        }
    };

    private Runnable hideExitFullScreen = new Runnable() {
        @Override
        public void run() {
            // Fades out the exit-full-screen control; onTouch posts this 2 s after the last touch.
            if (exitFullScreen != null) {
                Animation animation = AnimationUtils.loadAnimation(AppFrameActivity.this,
                        com.syrotro.office.R.anim._phone_fade_out);
                exitFullScreen.setAnimation(animation);
                exitFullScreen.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * The new document from OA
     */
    private boolean isNewFile = false;

    /**
     * Modification time of the opened file, read in appViewCreated. A different value at close
     * time counts as modified, even when the path is unchanged.
     */
    private long lastModified;

    /**
     * From the HIDE_INK extra. When true, openCompleted skips the revise-label setup for
     * word-processing files and sends the flag to engine action 504 instead.
     */
    private boolean hideInk;

    /**
     * Resolves the label resource and delegates to the string overload.
     */
    private void addItem(GridLayout grid, int iconRes, int textRes, int id) {
        addItem(grid, iconRes, getResources().getString(textRes), id);
    }

    /**
     * Builds one grid cell: a square image button whose side is the popup item width, with padding
     * and margins from the triangle-margin dimension, over a label whose pixel text size comes
     * from a dimension. The button id lets onClick route the tap.
     */
    private void addItem(GridLayout grid, int iconRes, String text, int id) {
        LinearLayout itemLayout = new LinearLayout(this);
        itemLayout.setOrientation(LinearLayout.VERTICAL);
        itemLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        ImageButton button = new ImageButton(this);
        button.setId(id);
        int margin = getResources()
                .getDimensionPixelSize(com.syrotro.office.R.dimen._phone_popup_menu_triangle_margin_right);
        button.setPadding(margin, margin, margin, margin);
        button.setImageResource(iconRes);
        button.setBackgroundResource(com.syrotro.office.R.drawable.menu_button_bg);
        button.setOnClickListener(this);
        itemLayout.addView(button);
        TextView label = new TextView(this);
        label.setGravity(Gravity.CENTER);
        label.setText(text);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(com.syrotro.office.R.dimen.eben_menu_text_size));
        itemLayout.addView(label);
        grid.addView(itemLayout);
        // Layout params are applied after the views are added; setting them later only triggers a
        // re-layout.
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(getResources()
                .getDimensionPixelSize(com.syrotro.office.R.dimen._phone_popup_menu_item_width),
                getResources().getDimensionPixelSize(com.syrotro.office.R.dimen._phone_popup_menu_item_width));
        buttonParams.setMargins(margin, margin, margin, 0);
        button.setLayoutParams(buttonParams);
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        labelParams.bottomMargin = margin;
        label.setLayoutParams(labelParams);
    }

    /**
     * Resolves the label resource and delegates to the string overload.
     */
    private void addItemYhongyou(List<TextView> list, int textRes, int id) {
        addItemYhongyou(list, getString(textRes), id);
    }

    /**
     * Creates one bold 18sp text row for the more menu, with margins of 20, 15, 40 and 15 dp
     * converted by DensityUtil. The id routes the tap through onClick, so it must be one of the
     * ids onClick recognises.
     */
    private void addItemYhongyou(List<TextView> list, String text, int id) {
        TextView item = new TextView(this);
        item.setTextColor(getResources().getColor(com.syrotro.office.R.color.yozo_ui_main_text_title_color));
        item.setText(text);
        item.setTextSize(18.0f);
        item.setId(id);
        item.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        item.setOnClickListener(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(DensityUtil.dp2px(20.0f), DensityUtil.dp2px(15.0f), DensityUtil.dp2px(40.0f),
                DensityUtil.dp2px(15.0f));
        item.setLayoutParams(params);
        list.add(item);
    }

    /**
     * Shows the password prompt for the given password type. Cancel closes the file through
     * closeFile, which sets the result and finishes the activity.
     */
    private void checkPassword(int passwordType) {
        new PasswordDialog(this, new PasswordDialog.InputPasswordListener() {
            @Override
            public void cancelClicked() {
                closeFile();
            }

            @Override
            public void okClicked(String password) {
            }

            @Override
            public void readOnlyClicked() {
            }
        }, passwordType).show();
    }

    /**
     * Action 684 removes search highlights; it is sent whenever a search bar closes.
     */
    private void clearHighLight() {
        performAction(684, null);
    }

    /**
     * Sends action 70 with the array [case-sensitive, whole-word, text]; findPrevious below uses
     * the same layout with action 71.
     */
    private void findNext(String s) {
        performAction(70, new Object[]{findFlag[1], findFlag[2], s});
    }

    private void findPrevious(String s) {
        performAction(71, new Object[]{findFlag[1], findFlag[2], s});
    }

    /**
     * Marks every match with action 68, whose trailing true is part of the find request, and then
     * reads the count back through the same id. A null answer counts as 0, so callers treat "no
     * value" and "no match" alike.
     */
    private int findAll(String s) {
        performAction(68, new Object[]{findFlag[1], findFlag[2], s, true});
        int count = 0;
        Object tag = getActionValue(68);
        if (tag != null) {
            count = (Integer) tag;
        }
        return count;
    }

    /**
     * Same steps as the edit branch of onCheckedChanged: show the toolbar, disable undo and redo
     * on first entry only, send 409 and 410 plus the per-type edit action (433 for type 1, 453 for
     * type 2, 337 for type 0), show the first toolbar page and record edit view.
     */
    private void enterEditView(boolean up) {
        mToolBar.setVisibility(View.VISIBLE);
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
        view_type = EDIT_VIEW;
    }

    /**
     * Returns to reading: hides the keyboard, toolbar, undo and redo, sends 409 and 336, records
     * view type 1 and then sends 451.
     */
    private void enterNormalView(boolean up) {
        hideSoftInput();
        mToolBar.setVisibility(View.GONE);
        mBtnRedo.setVisibility(View.INVISIBLE);
        mBtnUndo.setVisibility(View.INVISIBLE);

        performAction(409, null);
        performAction(336, null);
        view_type = NORMAL_VIEW;
        performAction(451, null);
    }

    private void exitApp() {
        // A presentation that is playing only stops playback and stays open; every other case goes
        // through the close-and-save flow.
        if ((mAppType == 2) && mYozoApplication.isPlay()) {
            mYozoApplication.endPlay();
            return;
        }
        CloseFile();
    }

    private void functionDialoPanelPopupg(View view) {
    }

    /**
     * Reads the "_data" column of the first row. A null cursor or an empty result gives null,
     * getColumnIndexOrThrow throws when the provider has no such column, and the finally block
     * closes the cursor on every path.
     */
    private String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {"_data"};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Resolve a local file path for the given uri, or null if it cannot be resolved.
     */
    private String getFileFromUri(Context context, Uri uri) {
        // Document URIs from the external-storage, downloads and media providers each need their
        // own lookup; other content URIs go to the "_data" column, file URIs return their path,
        // and anything else gives null.
        boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        Uri contentUri = null;
        if (isKitKat && DocumentsContract.isDocumentUri(context, uri)) {
            if (isExternalStorageDocument(uri)) {
                String[] parts = DocumentsContract.getDocumentId(uri).split(":");
                // Example: the id "primary:Download/a.docx" becomes the external storage directory
                // plus "/Download/a.docx". Ids on any other volume fall through to null.
                if ("primary".equalsIgnoreCase(parts[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + parts[1];
                }
            } else if (isDownloadsDocument(uri)) {
                // The document id is parsed with Long.valueOf and appended to the public downloads
                // URI, so an id that is not a number throws NumberFormatException.
                String documentId = DocumentsContract.getDocumentId(uri);
                return getDataColumn(context,
                        ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                                Long.valueOf(documentId)), null, null);
            } else if (isMediaDocument(uri)) {
                // The id's prefix picks the image, video or audio table, and the part after the
                // colon is matched against "_id". Any other prefix leaves contentUri null.
                String[] parts = DocumentsContract.getDocumentId(uri).split(":");
                String type = parts[0];
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                return getDataColumn(context, contentUri, "_id=?", new String[]{parts[1]});
            }
        } else {
            // Reached before KitKat or for URIs that are not document URIs; the photos authority
            // gives its last path segment instead of a column lookup.
            if ("content".equalsIgnoreCase(uri.getScheme())) {
                if (isGooglePhotosUri(uri)) {
                    return uri.getLastPathSegment();
                }
                return getDataColumn(context, uri, null, null);
            }
            if ("file".equalsIgnoreCase(uri.getScheme())) {
                return uri.getPath();
            }
        }
        return null;
    }


    /**
     * URLSpan that keeps the link's click behaviour but draws it without an underline.
     */
    class UrlSpanTest extends URLSpan {
        public UrlSpanTest( String url )
        {
            super( url );
        }

        public void updateDrawState( TextPaint ds )
        {
            super.updateDrawState( ds );
            ds.setUnderlineText( false );
        }
    }


    /**
     * 根据扩展名判断文件类型
     * 
     * @param name
     * @return
     */
    private int getMSFileType( String name )
    {

        // Case-insensitive suffix test: .doc and .docx give 2, .ppt and .pptx give 3, .xls, .xlsx
        // and .csv give 1, and anything else 0. Example: "Report.DOCX" gives 2. These codes are
        // the input that getNewFileInfo expects.
        int type = 0;
        if ( name.toLowerCase().endsWith( ".doc" ) || name.toLowerCase().endsWith( ".docx" ) ) {
            type = 2;
        }
        else if ( name.toLowerCase().endsWith( ".ppt" ) || name.toLowerCase().endsWith( ".pptx" ) ) {
            type = 3;
        }
        else if ( name.toLowerCase().endsWith( ".xls" ) || name.toLowerCase().endsWith( ".xlsx" ) || name.toLowerCase().endsWith( ".csv" ) ) {
            type = 1;
        }
        return type;
    }


    /**
     * 获取新文档的模板
     * 
     * @param type
     */
    private String[] getNewFileInfo( int type )
    {

        // Inputs 2, 1 and 3 return the word, spreadsheet and presentation template arrays, and
        // also set isNewFile and isNewFileType to 1, 0 and 2. Any other input returns null and
        // changes nothing. openFile reads element 0 as the display name and element 1 as the path.
        Resources resource = getResources();
        switch ( type ) {
            case 2:
                isNewFile = true;
                isNewFileType = 1;
                return resource.getStringArray( R.array.wp_default_template );
            case 1:
                isNewFile = true;
                isNewFileType = 0;

                return resource.getStringArray( R.array.ss_default_template );
            case 3:
                isNewFile = true;
                isNewFileType = 2;

                return resource.getStringArray( R.array.pg_default_template );

        }
        return null;
    }


    private String getRealPath( Uri uri )
    {

        // Queries a single data column. It returns null when there is no cursor, no row or no such
        // column, and the cursor is closed on every path.
        Cursor cursor = this.getContentResolver().query( uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null );
        if ( cursor != null ) {
            if ( cursor.moveToFirst() ) {
                int index = cursor.getColumnIndex( MediaStore.Images.Media.DATA );
                if ( index > -1 ) {
                    String path = cursor.getString( index );
                    cursor.close();
                    return path;
                }
            }
            cursor.close();
        }
        return null;
    }


    /**
     * 初始化标题栏
     * 
     * @param isLocalNew
     */
    private void initActionBar( boolean isLocalNew )
    {
        // A local new file takes its type from isNewFileType. Otherwise the title's extension,
        // lower-cased, decides: doc, dot or docx give 1, the presentation family gives 2,
        // spreadsheet extensions give 0, ofd gives 38, and any other extension or a title without
        // a dot gives -1. Example: "plan.PPTX" gives 2.
        int type = 1;
        if ( isLocalNew ) {
            type = isNewFileType;
        }
        else {
            int titleLength = mTitle.length();
            int index = mTitle.lastIndexOf( "." );
            if ( index != -1 ) {
                String postfix = mTitle.substring( index + 1, titleLength ).toLowerCase();
                if ( "doc".equals( postfix ) || "dot".equals( postfix ) || "docx".equals( postfix ) ) {
                    type = 1;
                }
                else if ( "ppt".equals( postfix ) || "pot".equals( postfix ) || "pps".equals( postfix ) || "pptx".equals( postfix ) || "potx".equals( postfix )
                        || "ppsx".equals( postfix ) || "dps".equals( postfix ) || "dpt".equals( postfix ) || "pptm".equals( postfix ) || "potm".equals( postfix )
                        || "ppsm".equals( postfix ) ) {
                    type = 2;
                }
                else if ( "xls".equals( postfix ) || "xlt".equals( postfix ) || "xlsx".equals( postfix ) || "csv".equals( postfix ) || "xltx".equals( postfix ) ) {
                    type = 0;
                }
                else if ( "ofd".equals( postfix ) ) {
                    type = 38;
                }
                else {
                    type = -1;
                }
            }
            else {
                type = -1;
            }
        }

        // setFrameTheme maps only 0 and 2 to their own styles, so -1, 1 and 38 all get the
        // word-processing theme.
        setTitleFileName( mTitle );
        setFrameTheme( type );

    }


    private void initToolbar()
    {
        mToolbarAni = (ViewAnimator) findViewById( R.id._phone_application_toolbar );
        // Starts on the toolbar's second page; the mode switches later choose page 0 for edit and
        // page 1 for sign.
        mToolbarAni.setDisplayedChild( 1 );
        mPGPlayer = (ImageButton) mToolbarAni.findViewById( R.id.button_ppt_play );
        mPGPlayer.setOnClickListener( AppFrameActivity.this );

        // The title-bar revise button is looked up only for OA documents and stays hidden unless
        // Show_Revise_Button was passed.
        if ( isOA ) {
            mWpBarRevise = mTitleBar.findViewById( R.id.title_bar_revise );
            mWpBarRevise.setOnClickListener( this );
        }
        mWpRevise = (Button) mToolbarAni.findViewById( R.id.button_word_revise );
        if ( !showReviseButton && mWpBarRevise != null ) {
            mWpBarRevise.setVisibility( View.GONE );
        }
        mWpRevise.setOnClickListener( this );
    }


    /**
     * The four checks below compare the URI authority with fixed provider authorities used by
     * getFileFromUri.
     */
    private boolean isDownloadsDocument( Uri uri )
    {
        return "com.android.providers.downloads.documents".equals( uri.getAuthority() );
    }


    private boolean isExternalStorageDocument( Uri uri )
    {
        return "com.android.externalstorage.documents".equals( uri.getAuthority() );
    }


    private boolean isGooglePhotosUri( Uri uri )
    {
        return "com.google.android.apps.photos.content".equals( uri.getAuthority() );
    }


    private boolean isMediaDocument( Uri uri )
    {
        return "com.android.providers.media.documents".equals( uri.getAuthority() );
    }


    /**
     * Treats the keyboard as shown when the visible frame ends above two thirds of the window
     * height. Example: a 1800 px window gives 1200 px; a visible bottom of 1000 counts as shown
     * and 1800 as hidden.
     */
    private boolean isSoftShowing()
    {
        // 获取当前屏幕的高度
        int screenHeight = this.getWindow().getDecorView().getHeight();
        // 获取当前屏幕的有效(留给App显示的区域)高度
        Rect r = new Rect();
        this.getWindow().getDecorView().getWindowVisibleDisplayFrame( r );

        if ( 2 * screenHeight / 3 > r.bottom ) {
            // 说明软键盘是显示状态
            return true;
        }

        else {
            // 说明软键盘是隐藏状态
            return false;
        }

    }


    /**
     * 加载usableHeight
     */
    private void loadUsableHeight()
    {
        // Missing values read as 0, which makes action 596 fall back to a fixed fraction of the
        // content height.
        SharedPreferences prefs = getSharedPreferences( "usable_height", Context.MODE_PRIVATE );
        usableHeightPortrait = prefs.getInt( "portrait", 0 );
        usableHeightLandscape = prefs.getInt( "landscape", 0 );
    }


    /**
     * 下载并打开文档
     *
     * @param cb
     * @param fileID
     * @param fileName
     */

    private void openOAWebFile( final IYozoApplication.OpenCallback cb, String fileID, final String fileName )
    {
        // The file is downloaded into the user temp folder under its own name and opened only if
        // it then exists and is readable; otherwise success does nothing. Failure and cancel show
        // a message and close through closeFile.
        final String filePath = SystemConfig.USER_TEMP_PATH;

        DownLoadListener listener = new DownLoadListener() {

            @Override
            public void onSuccess()
            {

                File file = new File( filePath + "/" + fileName );
                if ( file.exists() && file.canRead() ) {
                    mTitle = fileName;
                    initActionBar( false );
                    final String url = file.getAbsolutePath();
                    setFrameTheme( 1 );

                    // Start type 2 opens with mode 1, no start type with mode 0, and any other
                    // value is passed through unchanged.
                    int params = -1;
                    if ( startType == 2 )
                        params = 1;
                    else if ( startType == -1 )
                        params = 0;
                    else
                        params = startType;

                    // The downloaded file's absolute path is passed as both the name and the path,
                    // and cb receives the engine's open callbacks.
                    mYozoApplication.openFile( cb, url, url, null, -1L, isNewFile, 1, params, null, -1, -1, false, false );
                }

            }

            @Override
            public void onFailure( int code, String errMsg )
            {
                Toast.makeText( AppFrameActivity.this, "网络异常，下载失败！", Toast.LENGTH_SHORT ).show();
                closeFile();
            }

            @Override
            public void onCancel()
            {
                Toast.makeText( AppFrameActivity.this, "下载已取消！", Toast.LENGTH_SHORT ).show();
                closeFile();
            }

        };
        DownloadFile downloadFile = new DownloadFile( this, listener, fileID, filePath, fileName );

        downloadFile.startDownload();

    }


    /**
     * 签名按钮处于选中状态时执行签名相关动作
     */
    private void packIsf()
    {
        // When the sign button is checked, action 411 is sent. This runs before the more menu,
        // before saving and submitting, and before closing, so pending ink reaches the engine
        // first.
        RadioToolButton signBtn = (RadioToolButton) mViewSwitcher.findViewById( R.id.title_bar_sign );
        if ( signBtn != null ) {
            if ( signBtn.isChecked() ) {
                performAction( 411, null );
            }
        }
    }



    /**
     * 在屏幕中央弹出面板
     *
     */
    private void panelBackgroundPopup( View panelLayout )
    {
        // Shows the panel centred at the fixed dialog width and height, after hiding the keyboard
        // and sending 437. A null panel does nothing.
        if ( panelLayout != null ) {
            hideSoftInput();
            performAction( 437, null );
            optionDialog = new AutoPositionPup( AppFrameActivity.this );

            optionDialog.initView( panelLayout, true );
            optionDialog.setWidth( this.getResources().getDimensionPixelSize( R.dimen.dialog_width ) );
            optionDialog.setHeight( this.getResources().getDimensionPixelSize( R.dimen.dialog_height ) );
            optionDialog.showAtLocation( panelLayout, Gravity.CENTER, 0, 0 );

        }
    }


    /**
     * Anchors at the object-format button by default.
     */
    private void panelPopup( View panelLayout )
    {
        panelPopup( panelLayout, R.id.button_object_format );
    }


    /**
     * Drops the panel below the anchor view at the fixed dialog size. A null panel, e.g. from
     * showObjectFormatDialog with an unknown type, shows nothing.
     */
    private void panelPopup( View panelLayout, int anchor )
    {
        if ( panelLayout != null ) {
            hideSoftInput();
            performAction( 437, null );
            optionDialog = new AutoPositionPup( AppFrameActivity.this );
            optionDialog.initView( panelLayout, false, true );

            View top = findViewById( anchor );
            optionDialog.showAsDropDownWithSize( top, this.getResources().getDimensionPixelSize( R.dimen.dialog_width ), this.getResources().getDimensionPixelSize( R.dimen.dialog_height ) );
        }
    }


    /**
     * Hides the keyboard, sends action 437 and drops the sign panel below the anchor at full
     * height.
     */
    private void panelPopupSign( int anchor )
    {
        hideSoftInput();
        performAction( 437, null );
        View top = findViewById( anchor );
        // The sign panel and its controller are built once and reused on later calls. ctrSign.init
        // runs only after the dialog has been given its view.
        if ( animatorSign == null ) {
            animatorSign = new ViewAnimatorEx( this );
            SignAttributeCtl ctrSign = new SignAttributeCtl( this, this, animatorSign, this );
            ctrSign.setApplicationType( mAppType );
            String[] functionLabels = new String[] { this.getString( R.string._phone_sign_toolbar_button_pen_attribute ) };
            int[] functionPageLayoutsId = new int[] { R.layout.phone_panel_sign_pen_shape, R.layout.phone_panel_sign_color };
            TabView tabViewSign = new TabView( this, ctrSign, functionLabels, functionPageLayoutsId );

            animatorSign.addView( tabViewSign, -1, -1 );
            signDialog = new AutoPositionPup( AppFrameActivity.this );
            signDialog.initView( animatorSign );
            ctrSign.init();
        }

        signDialog.showAsDropDownWithSize( top, this.getResources().getDimensionPixelSize( R.dimen.dialog_width ), ViewGroup.LayoutParams.MATCH_PARENT );
    }


    /**
     * 处理toolbar的相应点击事件
     *
     * @param resid
     */
    private void processToolbarClickEvent( int resid )
    {
        // Dispatches by view id, plus the engine action 284 that appActionListener forwards here.
        // Action 409 is sent first on every call, whichever branch follows.
        performAction( 409, 0 );
        if ( resid == R.id._phone_searchbar_btn_expand ) {

        }
        else if ( resid == R.id.button_about ) {
            // Builds the about dialog. The version text is the product-version label followed by
            // SystemConfig's version.
            LayoutInflater inflater = LayoutInflater.from( this );
            View aboutView = inflater.inflate( R.layout.dialog_about, null );
            TextView versionText = (TextView) aboutView.findViewById( R.id.dialog_product_version );
            versionText.setText( this.getResources().getString( R.string.product_version ) + this.getVersion() );

            AlertDialog.Builder builder = new AlertDialog.Builder( AppFrameActivity.this );
            builder.setView( aboutView );
            XmlResourceParser parser;
            parser = getResources().getXml( R.color._phone_aboutyozo );
            ColorStateList color = null;
            // If the colour list cannot be parsed it stays null, and the span below is created
            // without a colour.
            try {
                color = ColorStateList.createFromXml( getResources(), parser );
            } catch ( Exception e ) {
            }

            int textSize = getResources().getDimensionPixelSize( R.dimen._phone_aboutyozo_front );

            TextView support = (TextView) aboutView.findViewById( R.id._support );
            SpannableStringBuilder supportTxt = new SpannableStringBuilder( "support@app.example" );
            // Both spans cover characters 0 to 19, the whole support text, so changing that text
            // also means changing both end offsets.
            supportTxt.setSpan( new UrlSpanTest( "mailto:support@app.example" ), 0, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
            supportTxt.setSpan( new TextAppearanceSpan( "sans", 0, textSize, color, color ), 0, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
            support.setText( supportTxt );
            support.setMovementMethod( LinkMovementMethod.getInstance() );

            AlertDialog dig = builder.create();
            dig.show();
            if ( moreDialog != null ) {
                moreDialog.dismiss();
            }
            // Marks that a dialog was opened from the menu; onResume clears the flag.
            isHomeKey = true;

        }
        else if ( resid == R.id.button_find )// 查找
        {

            if ( moreDialog != null ) {
                moreDialog.dismiss();
            }

            // Opening find hides the title bar and the toolbar. SearchHelper is told whether the
            // read view is active.
            searchGropView = (View) findViewById( R.id.layout_find_and_replace_id );
            searchGropView.setVisibility( View.VISIBLE );

            mTitleBar.setVisibility( View.INVISIBLE );
            findViewById( R.id._phone_application_toolbar ).setVisibility( View.INVISIBLE );
            new SearchHelper( this, (view_type == 1 ? true : false), new SearchCallBack() {

                @Override
                public void search( final String str )
                {
                    // Empty text is ignored. Word-processing files also jump to the first match
                    // with findNext; spreadsheets and presentations only mark all matches.
                    if ( str.length() == 0 )
                        return;
                    switch ( mAppType ) {
                        case 0:
                            findAll( str );
                            break;
                        case 1:
                            findAll( str );
                            findNext( str );
                            break;
                        case 2:
                            findAll( str );
                            break;
                        default:
                            break;
                    }
                    searchPreString = str;
                }

                // Restores the title bar, shows the toolbar again only in edit view, clears
                // highlights and forgets the previous text.
                @Override
                public void closeClick()
                {
                    mTitleBar.setVisibility( View.VISIBLE );
                    searchGropView.setVisibility( View.GONE );
                    clearHighLight();
                    searchPreString = "";
                    if ( view_type == 2 )
                        findViewById( R.id._phone_application_toolbar ).setVisibility( View.VISIBLE );
                    else findViewById( R.id._phone_application_toolbar ).setVisibility( View.GONE );
                    hideSoftInput();
                }

                @Override
                public void nextClick( String title )
                {

                    // Example: after searching "abc", pressing next with "abd" runs findAll("abd")
                    // before findNext, while pressing next again with "abc" steps straight on.
                    if ( !searchPreString.equals( title ) ) {
                        findAll( title );
                    }
                    findNext( title );
                    searchPreString = title;
                }

                // Same re-find rule as nextClick, then replaces the current match.
                @Override
                public void replace( String oString, String repString )
                {

                    if ( !searchPreString.equals( oString ) ) {
                        findAll( oString );
                    }
                    replaceNext( oString, repString );
                    searchPreString = oString;
                }

                // Same re-find rule, then replaces every match through replaceAll, which also
                // hides the keyboard.
                @Override
                public void replaceAllStr( String oString, String repString )
                {
                    if ( !searchPreString.equals( oString ) ) {
                        findAll( oString );
                    }
                    replaceAll( oString, repString );
                    searchPreString = oString;

                }

                // Same re-find rule, then steps backwards.
                @Override
                public void preClick( String title )
                {

                    if ( !searchPreString.equals( title ) ) {
                        findAll( title );
                    }
                    findPrevious( title );
                    searchPreString = title;
                }

            } );


        }
        else if ( resid == R.id.toolbar_btn_sign ) {

            // Flips isEdit and sends 451 when it becomes true and 411 when it becomes false; the
            // first tap therefore sends 451.
            isEdit = isEdit ? false : true;
            performAction( isEdit ? 451 : 411, null );

        }
        else if ( resid == R.id.toolbar_btn_tools ) {

            showObjectFormatDialog();

        }
        else if ( resid == R.id.toolbar_btn_insert ) {

            showInsertDialog( R.id.toolbar_btn_insert );

        }
        else if ( resid == 284 ) {
            // Builds the function panel with two pages, the recent list and the function types,
            // labelled from a string array.
            ViewAnimatorEx contentLayout = new ViewAnimatorEx( this );

            FunctionPanelCtl ctrFunction = new FunctionPanelCtl( this, this, contentLayout );
            String[] functionLabels = getResources().getStringArray( R.array._phone_dialog_ss_function_text );
            int[] functionPageLayoutsId = new int[] { R.layout._phone_dialog_ss_function_rencent_list, R.layout._phone_dialog_ss_function_type, };
            TabView tabView = new TabView( this, ctrFunction, functionLabels, functionPageLayoutsId );
            tabView.setId( R.id._phone_dialog_ss_function_type );

            contentLayout.addView( tabView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );

            functionDialoPanelPopupg( contentLayout );
        }
        else if ( resid == R.id.button_ppt_play ) {
            mYozoApplication.startPlay( true );
        }

        else if ( resid == R.id.button_word_revise ) {
            // Action 480 toggles revise mode and 479 reads the new state back. With reviseStatus
            // above 1 the label is hide or display, otherwise quit or enter; e.g. status 2 with
            // revise on shows hide.
            performAction( 480, 0 );
            boolean showRevise = (Boolean) getActionValue( 479 );
            if ( reviseStatus > 1 )
                mWpRevise.setText( showRevise ? getResources().getString( R.string.a0000_revise_hide ) : getResources().getString( R.string.a0000_revise_display ) );
            else mWpRevise.setText( showRevise ? getResources().getString( R.string.a0000_revise_quit ) : getResources().getString( R.string.a0000_revise_enter ) );
        }
        else if ( resid == R.id.title_bar_revise ) {
            // The title-bar revise text uses only the hide and display labels, whatever
            // reviseStatus is.
            performAction( 480, 0 );
            boolean showRevise = (Boolean) getActionValue( 479 );
            TextView txt = (TextView) mTitleBar.findViewById( R.id.title_bar_revise_text );
            txt.setText( showRevise ? getResources().getString( R.string.a0000_revise_hide ) : getResources().getString( R.string.a0000_revise_display ) );
        }

        else if ( resid == R.id.toolbar_btn_undo ) {
            // Undo and redo are sent with 0 as their argument.
            performAction( 34, 0 );
        }
        else if ( resid == R.id.toolbar_btn_redo ) {
            performAction( 35, 0 );
        }

    }


    /**
     * Action 73 takes [case-sensitive, whole-word, source, target]; replaceNext below sends the
     * same layout to 72 without hiding the keyboard.
     */
    private void replaceAll(String source, String target) {
        this.hideSoftInput();
        this.performAction(73, new Object[]{this.findFlag[1], this.findFlag[2], source, target});
    }


    private void replaceNext(String source, String target) {
        this.performAction(72, new Object[]{this.findFlag[1], this.findFlag[2], source, target});
    }


    private void saveFile(boolean isToastHint) {
        String filePath = this.mYozoApplication.getFilePath();
        // New documents, temp copies (paths containing "/.tmp") and .csv or .rtf files always go
        // through the save-path dialog. The suffix test is case-sensitive, so "A.CSV" takes the
        // direct route.
        if (this.isNewFile || filePath.indexOf("/.tmp") >= 0 || filePath.endsWith(".csv") || filePath.endsWith(".rtf")) {
            this.showSaveDialog(isToastHint, false);
        } else {
            // Spreadsheets first leave cell editing; if the table is still being edited
            // afterwards, the save is dropped.
            if (this.mAppType == 0) {
                this.mYozoApplication.stopEdit();
                if (this.mYozoApplication.getTableEditFlag()) {
                    return;
                }
            }
            // checkSaveStatus opens the save-path dialog itself when the extension does not match
            // the type, and returns false.
            if (!this.checkSaveStatus()) {
                return;
            }
            // 411 commits pending ink before 153 saves; the Boolean asks the engine for a
            // completion message.
            this.performAction(411, null);
            this.performAction(153, isToastHint);
        }
    }


	private void saveUsableHeight() {
		SharedPreferences sp = getSharedPreferences("usable_height", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("portrait", usableHeightPortrait);
		editor.putInt("landscape", usableHeightLandscape);
		// apply writes the two heights asynchronously, so a crash straight after may lose them.
		editor.apply();
	}


    private void setReturnData() {
        int status = 2;
        Uri uri = null;
        boolean hasModifyed = false;
        if (this.mYozoApplication != null) {
            String filePath = this.mYozoApplication.getFilePath();
            File file = new File(filePath);
            // Counts as modified when the engine's path differs from the opened one or the file's
            // timestamp changed. Status 3 means no baseline was taken, 0 modified, 1 unchanged on
            // disk but with unsaved edits, 2 clean.
            hasModifyed = !file.getAbsolutePath().equals(this.firstFileName) || file.lastModified() != this.lastModified;
            boolean needAlertSave = this.mYozoApplication.needAlertSave();
            if (this.firstFileName == null) {
                status = 3;
            } else if (hasModifyed) {
                status = 0;
            } else {
                status = needAlertSave ? 1 : 2;
            }
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent();
        intent.setData(uri);
        Bundle bundle = new Bundle();
        // submitFlag is consumed here, so a later close reports "Closed" unless submit is pressed
        // again.
        String op = this.submitFlag ? "Submit" : "Closed";
        bundle.putString("OpReturn", op);
        this.submitFlag = false;
        bundle.putString("UriReturn", this.openFilePath);
        // Example: a document saved to a new path gets status 0, DocStatus "Modifyed" and
        // SignStatus "Done"; status 1 reports "Modifyed" but "None".
        bundle.putString("DocStatus", (status == 0 || status == 1) ? "Modifyed" : "Unmodified");
        // View mode 1 maps to Edit, 0 to Read and anything else to Write; closeFlag adds the
        // "_Type" suffix.
        String viewMode = !this.closeFlag ?
                            this.mYozoApplication.getViewMode() == 1 ? "Edit"
								: this.mYozoApplication.getViewMode() == 0 ? "Read" : "Write"
								: this.mYozoApplication.getViewMode() == 1 ? "Edit_Type"
								: this.mYozoApplication.getViewMode() == 0 ? "Read_Type" : "Write_Type";

        bundle.putString("ViewStatus", viewMode);
        bundle.putString("SignStatus", status == 0 ? "Done" : "None");
        // Only for word-processing files with Update_Text: elements 0 and 1 of the action 491
        // result become the inserted and deleted text lists.
        if (this.updateText && this.mYozoApplication.getApplicationType() == 1) {
            Object result = this.getActionValue(491);
            if (result != null) {
                Object[] o = (Object[]) result;
                bundle.putStringArrayList("InsertText", (ArrayList) o[0]);
                bundle.putStringArrayList("DeleteText", (ArrayList) o[1]);
            }
        }
        bundle.putString("UploadURL", this.uploadURL);
        bundle.putInt("FileStatus", status);
        bundle.putString("FilePath", this.mYozoApplication.getFilePath());
        // Word-processing files report -1 pages when action 584 answers false; every other case
        // asks MainApp for the page count.
        bundle.putInt("PageCount", 1 == this.mAppType && !(Boolean) this.getActionValue(584) ? -1
                : MainApp.getInstance().getPageCount());
        intent.putExtras(bundle);
        // The status doubles as the result code, so status 0 equals Activity.RESULT_CANCELED and 2
        // and 3 are custom codes. The same status is also broadcast as FILE_CLOSE_STATUS.
        setResult(status, intent);
        Intent intent1 = new Intent("FILE_CLOSE_STATUS");
        Bundle bundle1 = new Bundle();
        bundle1.putInt("FILE_STATUS", status);
        intent1.putExtras(bundle1);
        sendBroadcast(intent1);
    }


    private void setToolbarButtonEnabled(boolean flag) {
        int[] ids = new int[]{com.syrotro.office.R.id.button_font_bold, com.syrotro.office.R.id.button_font_italic, com.syrotro.office.R.id.button_font_underline, com.syrotro.office.R.id.button_font_strike, com.syrotro.office.R.id.button_hor_align_left, com.syrotro.office.R.id.button_hor_align_center, com.syrotro.office.R.id.button_hor_align_right, com.syrotro.office.R.id.button_text_color, com.syrotro.office.R.id.button_text_size};
        View bar = this.findViewById(com.syrotro.office.R.id._phone_application_toolbar);

        // Walks all nine format buttons; disabled buttons are shown at alpha 0.5 as well as being
        // disabled.
        for (int i = 0; i < 9; i = i + 1) {
            int id = ids[i];
            bar.findViewById(id).setEnabled(flag);
            bar.findViewById(id).setAlpha(flag ? 1.0F : 0.5F);
        }

    }


    private void setToolbarButtonState(boolean bold, boolean italic, boolean underline, boolean strike, int alignment, int colorCode, float fontSize) {
        View bar = this.findViewById(com.syrotro.office.R.id._phone_application_toolbar);
        Checkable buttonBold = (Checkable)bar.findViewById(com.syrotro.office.R.id.button_font_bold);
        buttonBold.setChecked(bold);
        Checkable buttonItalic = (Checkable)bar.findViewById(com.syrotro.office.R.id.button_font_italic);
        buttonItalic.setChecked(italic);
        Checkable buttonUnderline = (Checkable)bar.findViewById(com.syrotro.office.R.id.button_font_underline);
        buttonUnderline.setChecked(underline);
        Checkable buttonStrike = (Checkable)bar.findViewById(com.syrotro.office.R.id.button_font_strike);
        buttonStrike.setChecked(strike);
        RadioGroup horAlign = (RadioGroup)bar.findViewById(com.syrotro.office.R.id.radio_group_hor_align);
        // 0, 1 and 2 check left, centre and right alignment; any other value, such as -1, clears
        // the group.
        switch (alignment) {
            case 0:
                horAlign.check(com.syrotro.office.R.id.button_hor_align_left);
                break;
            case 1:
                horAlign.check(com.syrotro.office.R.id.button_hor_align_center);
                break;
            case 2:
                horAlign.check(com.syrotro.office.R.id.button_hor_align_right);
                break;
            default:
                horAlign.clearCheck();
        }

        View fontColor = bar.findViewById(com.syrotro.office.R.id.font_color_view);
        fontColor.setBackgroundColor(colorCode);
        TextView textSize = (TextView)bar.findViewById(com.syrotro.office.R.id.text_text_size);
        // A size of -1 leaves the size label empty.
        String text = fontSize == -1.0F ? "" : this.getFontSize(fontSize);
        textSize.setText(text);
    }


    private void showFontSizeDialog(int buttonId) {
        hideSoftInput();
        RecyclerView listview = (RecyclerView) LayoutInflater.from(this).inflate(com.syrotro.office.R.layout._eben_fontsize_listview, null, false);
        Resources res = getResources();
        // The adapter pairs the label array with the numeric size array by position, so both
        // resource arrays must have the same length.
        FontSizeAdapter adapter = new FontSizeAdapter(this, res.getStringArray(com.syrotro.office.R.array._eben_font_size_text),
                res.getIntArray(com.syrotro.office.R.array._eben_font_size_number));
        listview.setLayoutManager(new LinearLayoutManager(this));

        // A picked size goes through performAction(124), which updates the size label before the
        // engine applies it.
        adapter.setOnClickListener(new FontSizeAdapter.OnBtnCLickListener() {
            @Override
            public void callback(float number) {
                performAction(124, number);
            }
        });
        listview.setAdapter(adapter);
        fontSizeDialog = new AutoPositionPup(this);
        fontSizeDialog.initView(listview);
        View view = findViewById(buttonId);
        fontSizeDialog.showAsDropDownWithSize(view, getResources().getDimensionPixelSize(com.syrotro.office.R.dimen.fontsize_dialog_width), getResources().getDimensionPixelSize(com.syrotro.office.R.dimen.fontsize_dialog_height));
    }


    private void showInsertDialog(int buttonId) {
        this.hideSoftInput();
        this.insertDialog = new AutoPositionPup(this);
        TypedArray indicators = this.getResources().obtainTypedArray(com.syrotro.office.R.array._phone_tabview_insert_indicators1);
        TypedArray contents = this.getResources().obtainTypedArray(com.syrotro.office.R.array._phone_tabview_insert_pageids);
        // Word-processing files whose selection lies in a free table get the second set of insert
        // pages.
        if (MainApp.getInstance().getAppType() == 1 && FTControlUtil.getSelection(MainApp.getInstance().getWordProcessor().getEWord()) != -1) {
            indicators = this.getResources().obtainTypedArray(com.syrotro.office.R.array._phone_tabview_insert_indicators2);
            contents = this.getResources().obtainTypedArray(com.syrotro.office.R.array._phone_tabview_insert_pageids2);
        }

        // Spreadsheets use one page fewer than the resource array holds.
        int length = contents.length();
        if (this.mAppType == 0) {
            --length;
        }

        String[] indicator = new String[length];
        int[] content = new int[length];
        String[] freeTableIndicator = new String[length];
        int[] freeTableContent = new int[length];
        Boolean isSlideLayout = (Boolean) this.getActionValue(254);

        // The loop builds the page list. Example for a spreadsheet with 5 source entries: length
        // becomes 4, slot 2 takes entry 4 instead, and the pages are entries 0, 1, 4 and 3. For
        // other types the branch at i == 2 switches to the free-table arrays, which then receive
        // entries 0 through length-1 in order.
        for (int i = 0; i < length; i = i + 1) {
            indicator[i] = indicators.getString(i);
            content[i] = contents.getResourceId(i, 0);
            if (i < 4) {
                freeTableIndicator[i] = indicators.getString(i);
                freeTableContent[i] = contents.getResourceId(i, 0);
            }

            if (this.mAppType == 0 && i == 2) {
                indicator[i] = indicators.getString(i + 2);
                content[i] = contents.getResourceId(i + 2, 0);
            } else if ((this.mAppType != 4 || isSlideLayout != null && !isSlideLayout) && i == 2) {
                freeTableIndicator[i] = indicators.getString(i);
                freeTableContent[i] = contents.getResourceId(i, 0);
                indicator = freeTableIndicator;
                content = freeTableContent;
            }
        }

        // Releases the typed arrays once every entry has been copied into plain arrays.
        indicators.recycle();
        contents.recycle();
        ViewAnimatorEx rootview = new ViewAnimatorEx(this);
        TabView tabview = new TabView(this, new InsertCtl(this, this, rootview), indicator, content);
        tabview.setId(com.syrotro.office.R.id._phone_tabview_insert);
        rootview.addView(tabview, -1, -1);
        this.insertDialog.initView(rootview);
        this.insertDialog.showAsDropDownWithSize(this.findViewById(buttonId), this.getResources().getDimensionPixelSize(com.syrotro.office.R.dimen.dialog_width), this.getResources().getDimensionPixelSize(com.syrotro.office.R.dimen.dialog_height));
    }


    private void showMenuMore() {
        if (this.mAppType == 4) {
			return;
		}
        // Builds the more menu for the current state. Example: a word-processing OA document in
        // edit view lists find, go to page and bookmark, plus save as when Save_As_File was set.
        this.moreDialog = new MorePup(this);
        ArrayList<TextView> items = new ArrayList<>();
        if(mAppType == 4){
        	return;
		}else if (mAppType == 2) {
            addItemYhongyou(items, com.syrotro.office.R.string.a0000_PLAY, com.syrotro.office.R.id.button_play);
        }
        if (saveAsFlag && !file_path_real.toLowerCase().endsWith(".ofd")) {
            addItemYhongyou(items, com.syrotro.office.R.string.a0000_save_as, com.syrotro.office.R.id.button_saveas);
        }
        // Find is offered for every non-.ofd file except a presentation outside edit view.
        if (!file_path_real.toLowerCase().endsWith(".ofd")) {
            if (!(this.mAppType == 2 && this.view_type != 2)) {
				addItemYhongyou(items, com.syrotro.office.R.string.a0000_find, com.syrotro.office.R.id.button_find);
			}
		}
        // For non-OA word documents the bookmark item appears only when the read button is not
        // checked and the start type is not read-only; for OA documents it appears only in edit
        // view.
        if (this.mAppType == 1) {
            if (!this.isOA) {
            	RadioToolButton rb_read = (RadioToolButton) mViewSwitcher.findViewById(com.syrotro.office.R.id.title_bar_read);
                if ((rb_read != null && rb_read.isChecked()) || this.startType == 0) {
					addItemYhongyou(items, getString(com.syrotro.office.R.string.go_to_page), com.syrotro.office.R.id.button_goto);
					if (this.showReviseButton) {
					}
				} else {
					addItemYhongyou(items, getString(com.syrotro.office.R.string.go_to_page), com.syrotro.office.R.id.button_goto);
					addItemYhongyou(items, "书签", com.syrotro.office.R.id.button_bookmark);
				}
			} else {
				addItemYhongyou(items, getString(com.syrotro.office.R.string.go_to_page), com.syrotro.office.R.id.button_goto);
				if (this.view_type == 2) {
					addItemYhongyou(items, "书签", com.syrotro.office.R.id.button_bookmark);
				}
				RadioToolButton rb_read = (RadioToolButton) mViewSwitcher.findViewById(com.syrotro.office.R.id.title_bar_read);
				if (rb_read != null && rb_read.isChecked()) {
				}
			}
		}
        this.moreDialog.initView(items);
        View view = this.findViewById(com.syrotro.office.R.id.title_bar_more);
        this.moreDialog.showAsDropDown(view);
        // Marks that a dialog was opened; onResume clears the flag.
        this.isHomeKey = true;
    }


    private void showObjectFormatDialog() {
        Object o =  getActionValue(544);
        if (o == null) {
			return;
		}
        int type = (int) o;
        View panel = null;
        // Selection type 2 gives the free-table panel, 3, 8, 9 and 10 the shape panel, 4 the chart
        // panel, 5 text, 12 cells and 13 slides. A null action value returns early, and any other
        // type yields a null panel, which panelPopup ignores.
        switch (type) {
			case 2:
				panel = processFreeTableAttr();
				break;
			case 3:
			case 8:
			case 9:
			case 10:
				panel = processAutoShapeAttr();
				break;
			case 4:
				panel = processChartAttr();
				break;
			case 5:
				panel = processTextAttr();
				break;
			case 12:
				panel = processCellAttr();
				break;
			case 13:
				panel = processSlideAttr();
				break;
			default:break;
		}
        panelPopup(panel);

    }


	private void updateToolbarState(int index) {
        if (this.view_type != 2) {
			return;
		}
        // Runs only in edit view. Index 2 is an object selection, whose type comes from action 544
        // using the same codes as showObjectFormatDialog.
        switch (index) {
            case 2:
				Object result = getActionValue(544);
				if (result == null) {
					return;
				}
                int type = (int) result;
                switch (type) {
				case 0:
					return;
				case 5:
				case 9:
					// Text-like objects (5 and 9) enable the format buttons only while action 545
					// reports true, and then refresh their state from the selection.
					result = getActionValue(545);
					if(!(boolean) result){
						setToolbarButtonEnabled(false);
						break;
					}else{
						setToolbarButtonEnabled(true);
						updateToolbarStateForOther();
						break;
					}

				// Charts and the shape types 8 and 10 disable all format buttons.
				case 4:
				case 8:
				case 10:
					setToolbarButtonEnabled(false);
					break;
				default:
					setToolbarButtonEnabled(true);
					updateToolbarStateForOther();
					break;
                }
                return;
            // These selection kinds enable the buttons; spreadsheets read cell formatting,
            // everything else reads the text run.
            case 3:
			case 677:
            case 670:
                setToolbarButtonEnabled(true);
                if (this.mAppType == 0) {
                    this.updateToolbarStateForSS();
                } else {
                    this.updateToolbarStateForOther();
                }
                return;
            case 4:
                this.setToolbarButtonEnabled(false);
                return;
            default:
                this.setToolbarButtonEnabled(true);
                this.updateToolbarStateForOther();
        }
    }


    private void updateToolbarStateForOther() {
        Object status_Obj = this.getActionValue(52);
        boolean bold;
        boolean italic;
        boolean underline;
        boolean strike;
        int alignment;
        float fontSize;
        int colorCode;
        // Action 52 returns an array with the colour at 2, bold, italic, underline and strike at 3
        // to 6, alignment at 7 and the size at 11. Without a value the defaults clear alignment
        // and show 14.
        if (status_Obj != null) {
            Object[] objs = (Object[]) status_Obj;
            bold = (boolean) objs[3];
            italic = (boolean) objs[4];
            underline = (boolean) objs[5];
            strike = (boolean) objs[6];
            alignment = (int) objs[7];
            // A null colour entry falls back to black.
            colorCode = Color.BLACK;
            if (objs[2] != null) {
                colorCode = (int) objs[2];
            }

            fontSize = (float) objs[11];
        } else {
            bold = false;
            italic = false;
            underline = false;
            strike = false;
            alignment = -1;
            colorCode = Color.BLACK;
            fontSize = 14.0F;
        }

        this.setToolbarButtonState(bold, italic, underline, strike, alignment, colorCode, fontSize);
    }


    private void updateToolbarStateForSS() {
        Object status_Obj = this.getActionValue(29);
        int editType = status_Obj == null ? 0 : (int) this.getActionValue(29);
        boolean bold = false;
        boolean italic = false;
        boolean underline = false;
        boolean strike = false;
        int alignment = 1;
        int colorCode = Color.BLACK;
        float size = 11.0F;
        // Action 29 equal to 1 means text editing inside a cell, which reads the same text-run
        // array as other documents; any other value, including a missing one, reads the cell
        // format vector from action 291.
        if (editType == 1) {
            Object status_Obj2 = this.getActionValue(52);
            if (status_Obj2 != null) {
                Object[] objs = (Object[]) status_Obj2;
                bold = (boolean) objs[3];
                italic = (boolean) objs[4];
                underline = (boolean) objs[5];
                strike = (boolean) objs[6];
                alignment = (int) objs[7];
                if (objs[2] != null) {
                    colorCode = (int) objs[2];
                }

                size = (float) objs[11];
            } else {
                alignment = -1;
            }
        } else {
            Vector vector = (Vector) this.getActionValue(291);
            if (vector != null) {
                bold = (boolean) vector.get(7);
                italic = (boolean) vector.get(8);
                // Underline and strike need both their flag and a positive style value, e.g.
                // entries 11 true and 12 equal to 0 count as no underline.
                underline = (boolean) vector.get(11) && (int) vector.get(12) > 0;
                strike = (boolean) vector.get(9) && (int) vector.get(10) > 0;
                // The cell alignment codes 1, 2 and 3 become toolbar codes 0, 1 and 2; any other
                // value clears the alignment group.
                switch ((int) vector.get(13)) {
                    case 1:
                        alignment = 0;
                        break;
                    case 2:
                        alignment = 1;
                        break;
                    case 3:
                        alignment = 2;
                        break;
                    default:
                        alignment = -1;
                }

                colorCode = Color.BLACK;
                if (vector.size() > 2 && vector.get(2) != null) {
                    colorCode = (int) vector.get(2);
                }

                size = (float) vector.get(0);
            } else {
                alignment = -1;
            }
        }

        this.setToolbarButtonState(bold, italic, underline, strike, alignment, colorCode, size);
    }

// 文件最后修改时间




	/***
	 *文件保存--提醒保存
	 */
	public void CloseFile() {
		// Runs the close flow: the current path is recorded, pending ink is committed, and when
		// the file has unsaved changes outside read-only mode the user picks save, don't save or
		// cancel. Otherwise the panels close and uploadFile uploads or exits.
		final String current_save_path;
		current_save_path = mYozoApplication.getFilePath();
		if (current_save_path != null && current_save_path.length() > 2) {
			openFilePath = current_save_path;
		}
		packIsf();
		if(startType != 0 && mYozoApplication.needAlertSave()) {
			String filePath = mYozoApplication.getFilePath();

			// A file inside the engine's temp folder is named without its directory.
			if(filePath.indexOf(FileHelper.getTempFilePath()) != -1){
				filePath = filePath.substring(filePath.lastIndexOf(File.separator) + 1);
			}

			// The prompt wraps the bare file name between two message fragments.
			filePath = getString(R.string.a0000_w60231_1) + filePath.substring(filePath.lastIndexOf(File.separator) + 1) + getString(R.string.a0000_w60231_2);
			new AlertDialog.Builder(this).setTitle(getString(R.string.a0000_dialog_hint)).setMessage(filePath)
					.setPositiveButton(getString(R.string.a0000_save),
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// With a PDF copy requested for word-processing or presentation files,
							// the save runs without its message and the 449 handler then starts
							// the export; otherwise a normal save with a message runs.
							if(null != resave_pdf_path && (mAppType == 1 || mAppType == 2)){
								isNeedResaveClose = false;
								isNeedResavePdf = true;
								saveFile(false);
							}else{
								isNeedResavePdf = false;
								saveFile(true);
							}
						}
					}).setNeutralButton(getString(R.string.a0000_notsave),
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Discarding changes still goes through uploadFile, which uploads only
							// a file already changed on disk and otherwise exits.
							dialog.dismiss();
							panelHide();
							uploadFile();
						}}).setNegativeButton(getString(R.string.a0000_cancel),
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}}).create().show();
		} else {
			// 收起面板
			panelHide();
			uploadFile();
		}
	}



	/**
	 * 可用高度加上状态栏高度
	 */
	public int adjustUsableHeight(int usableHeightNow) {
		// Adds the platform status-bar height to the given height, or 0 when that dimension is not
		// found; e.g. 1200 plus 63 gives 1263.
		final int statusBarId = getResources().getIdentifier("status_bar_height", "dimen", "android");//状态栏高度
		int statusBarHeight = 0;
		if (statusBarId > 0) {
			statusBarHeight = getResources().getDimensionPixelSize(statusBarId);
		}
		return usableHeightNow + statusBarHeight;
	}


	@Override
	public void appViewCreated(int width, int height) {
		// Takes the baseline path and timestamp that setReturnData and uploadFile later compare
		// against.
		openFilePath = mYozoApplication.getFilePath();
		File firstFile = new File(openFilePath);
		firstFileName = firstFile.getAbsolutePath();
		lastModified = firstFile.lastModified();
		// Checking a radio button fires onCheckedChanged, so each case below also sends that
		// mode's engine actions.
		switch (startType) {
			// Read-only start: sends the per-type read action, records read view and hides both
			// the mode switcher and the save button.
			case 0:
				if (getAppType() == 1) {
					performAction(434, null);
				} else if (getAppType() == 2) {
					performAction(454, null);
				}
				view_type = 1;
				mViewSwitcher.setVisibility(View.GONE);
				mSave.setVisibility(View.GONE);
				break;
			// Edit start, except .ofd files, which open in read mode.
			case 1:
				if (!file_path_real.toLowerCase().endsWith(".ofd")){
					mViewSwitcher.check(R.id.title_bar_edit);
				} else {
					mViewSwitcher.check(R.id.title_bar_read);
				}
				break;
			// Types 2 and 3 open in sign mode; 2 hides the read button and 3 hides the edit
			// button.
			case 2:
				mViewSwitcher.check(R.id.title_bar_sign);
				mViewSwitcher.findViewById(R.id.title_bar_read).setVisibility(View.GONE);
				break;
			case 3:
				mViewSwitcher.check(R.id.title_bar_sign);
				mViewSwitcher.findViewById(R.id.title_bar_edit).setVisibility(View.GONE);
				break;
			// .opd files keep the default state. Other files are checked to edit and then lose all
			// three mode buttons, leaving the user in edit mode.
			case 4:
				if (file_path_real.toLowerCase().endsWith(".opd")) {
					break;
				}
				mViewSwitcher.check(R.id.title_bar_edit);
				mViewSwitcher.findViewById(R.id.title_bar_read).setVisibility(View.GONE);
				mViewSwitcher.findViewById(R.id.title_bar_edit).setVisibility(View.GONE);
				mViewSwitcher.findViewById(R.id.title_bar_sign).setVisibility(View.GONE);
				break;
			// Read mode without an edit button.
			case 5:
				mViewSwitcher.check(R.id.title_bar_read);
				mViewSwitcher.findViewById(R.id.title_bar_edit).setVisibility(View.GONE);
				break;
			// Start type 6, set by action 487, hides the sign button and opens new files for
			// editing and others for reading.
			case 6:
				mViewSwitcher.findViewById(R.id.title_bar_sign).setVisibility(View.GONE);
				if(isNewFile){
					mViewSwitcher.check(R.id.title_bar_edit);
				}else{
					mViewSwitcher.check(R.id.title_bar_read);
				}
				break;
			default:
				if(isNewFile){
					mViewSwitcher.check(R.id.title_bar_edit);
				}else{
					mViewSwitcher.check(R.id.title_bar_read);
				}
		}
		// Without write permission the sign button is hidden whatever the start type was.
		if (!canWrite && mViewSwitcher.findViewById(R.id.title_bar_sign) != null) {
			mViewSwitcher.findViewById(R.id.title_bar_sign).setVisibility(View.GONE);
		}
	}


	@Override
	public void createBitmap(Bitmap bitmap) {
	}


	@Override
	public void closeFile() {
		// Packs the result and finishes; used by the password prompt's cancel and by failed or
		// cancelled downloads.
		setReturnData();
		finish();
	}


	@Override
	public void layoutComplete(int screen) {
	}



	@Override
	public void calculateCompleted(RectF rf) {
	}


	@Override
	public void manuscriptSaveComplete(String path) {
	}


	@Override
	public void callBack(int method, Object arg1, Object arg2) {
	}




	/**
	 * 检查文件保存状态是否可以点击保存按钮，若存在就点击，没有就提醒文件保存
	 */
	public boolean checkSaveStatus() {
		// OA documents fetched from a download URL skip the extension check. Otherwise the
		// extension must fit the app type. Example: a word-processing document at "note.txt" opens
		// the save-path dialog and returns false; types other than 0, 1, 2 and 38 always pass.
		if (isOA) {
			if (null != downloadURL_OA && downloadURL_OA.length() > 1)
				return true;
		}
		String path = mYozoApplication.getFilePath().toLowerCase();
		if (mAppType == 1 && (!path.endsWith(".doc")
				&& !path.endsWith(".docx") && !path.endsWith(".dot")
				&& !path.endsWith(".dotx") && !path.endsWith(".wps")
				&& !path.endsWith(".docm") && !path.endsWith(".dotm")
				&& !path.endsWith(".rtf") && !path.endsWith(".wpt"))) {
			showSaveDialog(false,false);
		} else if (mAppType == 0 && (!path.endsWith(".xls")
				&& !path.endsWith(".xlsx") && !path.endsWith(".xlt")
				&& !path.endsWith(".xltx") && !path.endsWith(".et")
				&& !path.endsWith(".ett") && !path.endsWith(".xlsm") && !path.endsWith(".csv"))) {
			showSaveDialog(false,false);
		} else if (mAppType == 2
				&& (!path.endsWith(".ppt") && !path.endsWith(".pptx")
				&& !path.endsWith(".pot") && !path.endsWith(".potx")
				&& !path.endsWith(".pps") && !path.endsWith(".ppsx")
				&& !path.endsWith(".dps") && !path.endsWith(".dpt")
				&& !path.endsWith(".pptm") && !path.endsWith(".potm")
				&& !path.endsWith(".ppsm"))) {
			showSaveDialog(false,false);
		} else if (mAppType == 38
				&& (!path.endsWith(".ofd"))) {
			showSaveDialog(false,false);
		}else {
			return true;
		}
		return false;
	}


	/**
	 * 得到文件名称
	 */
	public String getFileName() {
		// Returns the engine's name for the open file.
		return mYozoApplication.getFileName();
	}


	/**
	 * 是否是OA文件
	 */
	public boolean isOA() {
		return isOA;
	}


	/**
	 * 隐藏键盘
	 */

	public void hideSoftInput() {
		// Uses the engine view's window token, so nothing happens before the engine view exists.
		if(mYozoApplication != null && mYozoApplication.getMainApp() != null){
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mYozoApplication.getMainApp().getWindowToken(), 0);
		}
	}


	public String getDownloadURL_OA() {
		return downloadURL_OA;
	}


	public String getUploadURL_OA() {
		return uploadURL_OA;
	}


	/**
	 * 跳转到指定页
	 * @param pageCount 页码
	 */
	public void gotoPate(int pageCount) {
		// Forwards the page number to the engine, as gotoPage below does.
		mYozoApplication.goToPage(pageCount);
	}

	/**
	 * 跳转到指定页
	 * @param pageCount 页码
	 */
	public void gotoPage(int pageCount) {
		mYozoApplication.goToPage(pageCount);
	}


	/**
	 * 当前打开文件的路径
	 */
	public String getFilePath() {
		// Reads through instance, which onCreate sets, so it returns null before that point or
		// before the engine exists.
		if(instance != null && instance.mYozoApplication != null) {
			return instance.mYozoApplication.getFilePath();
		}
		return null;
	}


	public String getVersion() {
		return SystemConfig.getVersion();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 sends the resolved path of the picked file to engine action 234, but only if
		// the file exists.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK && data != null) {
				Uri uri = data.getData();
				if (uri != null) {
					String path = getFileFromUri(this, uri);
					if (new File(path).exists()) {
						mYozoApplication.performActionEvent(234, path);
					}
				}
			}
		} else if (requestCode == 420 && resultCode == RESULT_OK && data != null) {
			// Request 420 comes from the file picker started by action 420; the absolute path goes
			// to engine action 252.
			Uri uri = data.getData();
			if (uri != null) {
				String path = getFileFromUri(this, uri);
				File file = new File(path);
				if (file.exists()) {
					mYozoApplication.performActionEvent(252, file.getAbsolutePath());
				}
			}
		}
	}


	@Override
	public Object onAppRequestValue(int requestType) {
		Object object;
		// Ids 423 to 428 return the pressed colour and five themed drawables from the current
		// theme; other ids give null.
		switch (requestType) {
			case 423:
				object = WidgetUtil.getThemeStyledColor(this, R.styleable.custom_styles_styledWidgetPressedColor);
				break;
			case 424:
				object = WidgetUtil.getThemeStyledDrawable(this, R.styleable.custom_styles_styledButtonBackground);
				break;
			case 425:
				object = WidgetUtil.getThemeStyledDrawable(this,
						R.styleable.custom_styles_styledPanelBackground);
				break;
			case 426:
				object = WidgetUtil.getThemeStyledDrawable(this,
						R.styleable.custom_styles_styledPopupPanelBackground);
				break;
			case 427:
				object = WidgetUtil.getThemeStyledDrawable(this,
						R.styleable.custom_styles_styledPopupButtonBackground);
				break;
			case 428:
				object = WidgetUtil.getThemeStyledDrawable(this,
						R.styleable.custom_styles_styledPopupSeparateBackground);
				break;
			default:
				object = null;
				break;
		}
		return object;
	}


	@Override
	public void onAppActionPerformed(int action, Object arg) {
	}


	@Override
	public void onBackPressed() {
		// Back closes layers in order: the search bar first, then the find-and-replace layout, and
		// only then the document.
		if (searchGropView != null && searchGropView.isShown()) {
			mTitleBar.setVisibility(View.VISIBLE);
			searchGropView.setVisibility(View.GONE);
			clearHighLight();
			if (view_type == 2) {
				findViewById(R.id._phone_application_toolbar).setVisibility(View.VISIBLE);
			}
			searchPreString = "";
			hideSoftInput();
		} else if (findLayout != null && findLayout.isShown()) {
			// Resets the find layout: hides replace, clears highlights and the input text, and
			// restores the back arrow and title bar.
			titlebar_layout.setVisibility(View.VISIBLE);
			if (findandrepalceHelper != null) {
				findandrepalceHelper.replaceLayoutLL.setVisibility(View.GONE);
				findandrepalceHelper.replaceBtn.setVisibility(View.GONE);
			}
			findLayout.setVisibility(View.GONE);
			findSelectionLayout.setVisibility(View.GONE);
			mImageAppBack.setVisibility(View.VISIBLE);
			hideSoftInput();
			clearHighLight();
			findViewById(R.id.pre_next_layout).setVisibility(View.GONE);
			((EditText) findViewById(R.id.et_search_input)).setText("");
		} else {
			// Nothing is open on top of the document, so the exit flow runs.
			hideSoftInput();
			exitApp();
		}
	}


	public void TitleRename(String filenamelater) {
		// Null or empty names leave the title unchanged.
		if (null != filenamelater && filenamelater.length() > 0) {
			setTitleFileName(filenamelater);
		}
	}


	@Override
	public Object getActionValue(int action) {
		// Every value lookup goes straight to the engine.
		return mYozoApplication.getActionValue(action);
	}


	protected int getAppBottomOffset() {
		// Only spreadsheets have a bottom bar to subtract from the floating-window height; its
		// height is 0 before layout.
		int offset = 0;
		if (mAppType == 0) {
			View bottom = findViewById(R.id.yozo_ss_frame_bottom);
			if (bottom != null) {
				offset = bottom.getHeight();
			}
		}
		return offset;
	}


	public boolean isPortrait() {
		return this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}


	public int getUsableHeightWhenKeyboardOn() {
		// Picks the stored keyboard-on height for the current orientation.
		return isPortrait() ? usableHeightPortrait : usableHeightLandscape;
	}


	@Override
	public Resources getResources() {
		// Called for every resource lookup, so all text sizes and dimensions read here ignore the
		// system font scale. Example: a font scale of 1.3 is reset to 1.0 before the resources are
		// returned.
		final Resources res = super.getResources();
		// 字体缩放比例不为1.0时重置为1.0
		if (res.getConfiguration().fontScale != 1) {
			Configuration newConfig = new Configuration();
			newConfig.fontScale = 1F;
			res.updateConfiguration(newConfig, res.getDisplayMetrics());
			return res;
		} else {
			return res;
		}
	}



	public String getFontSize(float size) {
		// Starts from FontSizeDialog's label and replaces it with a named-size string for the
		// listed point values, compared exactly, so 10.5 gets a named label while 11 keeps the
		// numeric one.
		String fontSize = FontSizeDialog.getFontSizeText(size);
		if (size == 5) {
			fontSize = getResources().getString(R.string.a0000_SIZE_CH_16);
		} else if (size == 5.5) {
			fontSize = getResources().getString(R.string.a0000_SIZE_CH_15);
		} else if (size == 6.5) {
			fontSize = getResources().getString(R.string.a0000_SIZE_CH_14);
		} else if (size == 7.5) {
			fontSize = getResources().getString(R.string.a0000_SIZE_CH_13);
		} else if (size == 9) {
			fontSize = getResources().getString(R.string.a0000_SIZE_CH_12);
		} else if (size == 10.5) {
			fontSize = getResources().getString(R.string.a0000_SIZE_CH_11);
		} else if (size == 12) {
			fontSize = getResources().getString(R.string.a0000_SIZE_CH_10);
		} else if (size == 14) {
			fontSize = getResources().getString(R.string.a0000_SIZE_CH_9);
		} else if (size == 15) {
			fontSize = getResources().getString(R.string.a0000_SIZE_CH_8);
		} else if (size == 16) {
			fontSize = getResources().getString(R.string.a0000_SIZE_CH_7);
		} else if (size == 18) {
			fontSize = getResources().getString(R.string.a0000_SIZE_CH_6);
		} else if (size == 22) {
			fontSize = getResources().getString(R.string.a0000_SIZE_CH_5);
		} else if (size == 24) {
			fontSize = getResources().getString(R.string.a0000_SIZE_CH_4);
		} else if (size == 26) {
			fontSize = getResources().getString(R.string.a0000_SIZE_CH_3);
		} else if (size == 36) {
			fontSize = getResources().getString(R.string.a0000_SIZE_CH_2);
		} else if (size == 42) {
			fontSize = getResources().getString(R.string.a0000_SIZE_CH_1);
		}
		return fontSize;
	}


	public int getAppType() {
		return mAppType;

	}


    @Override
    public void onCheckedChanged(ToolRadioGroup group, int checkedId) {
        // Only the title-bar mode group is handled; it switches between sign, edit and read modes.
        if (group.getId() == R.id.title_bar_control_group) {
            // Sign mode shows the toolbar without undo and redo and sends the same per-type edit
            // action as edit mode. The split button is hidden for type 38.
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
                if ((MainApp.getInstance().getAppType() == 38)) {
                    mBtnSplit.setVisibility(View.GONE);
                }
                // Posted so it runs after the mode switch. It then waits 200 ms on the main
                // thread, sends 338 and 451, and auto-clicks split for the device models tested
                // below or for pen-write starts, but only while split is not yet selected. Any
                // exception in the block is swallowed.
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
                            if (Build.MODEL.startsWith("EBEN") || penWrite) {
                                if (MainApp.getInstance().getAppType() != 38) {
                                    mBtnSplit.performClick();
                                }
                            }
                        } catch (Exception ex) {
                        }
                    }
                });

                // Sign mode uses the toolbar's second page, with pen drawing active and the eraser
                // available.
                mToolbarAni.setDisplayedChild(1);
                findViewById(R.id.enter_sign).setEnabled(false);
                findViewById(R.id.sign_eraser).setEnabled(true);
            } else if (checkedId == R.id.title_bar_edit) {
                // Same steps as enterEditView.
                mToolBar.setVisibility(View.VISIBLE);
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

                view_type = 2;
            } else if (checkedId == R.id.title_bar_read) {
                // Read mode hides the keyboard, toolbar, undo and redo, sends 410 and 336 plus the
                // per-type read action, and records read view.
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
        // Ids in this group go to processToolbarClickEvent, those in the next group to
        // onToolbarClick; each id is handled by only one of them.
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
            packIsf();
            showMenuMore();
        } else if (id == R.id.title_bar_save) { // 保存
            // Save does nothing when the engine reports no unsaved changes, and it resets the
            // PDF-export guard before saving.
            if (mYozoApplication.needAlertSave()) {
                isNeedResaveClose = false;
                packIsf();
                saveFile(false);
            }
        } else if (id == R.id.title_bar_submit) {// 提交
            // Submit saves even without changes, with a message, and marks the result as "Submit".
            submitFlag = true;
            packIsf();
            saveFile(true);
        } else if (id == R.id.title_bar_edit) { // 编辑
            // The plain edit button toggles between edit and read view.
            if (view_type == 2) {
                enterNormalView(true);
            } else {
                enterEditView(true);
            }
        }
    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Presentations send engine action 0 before the layout changes.
        if (getAppType() == 2) {
            performAction(0, null);
        }


        // Every open pop-up is dismissed, since it was placed for the old orientation.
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
        // In portrait the title is shown centred only for read-only starts; landscape always shows
        // it.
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
        // Screen diagonal in inches from the pixel sizes and densities. Example: 1080 by 1920 at
        // 420 dpi gives about 2.57 by 4.57 inches, a diagonal of about 5.2, so PHONE becomes true;
        // 7 inches or more counts as a tablet.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);

        int width = dm.widthPixels;
        int height = dm.heightPixels;
        //屏幕尺寸,水平像素与垂直像素
        double screenSize = Math.sqrt(Math.pow(width / dm.xdpi, 2) + Math.pow(height / dm.ydpi, 2));
        if (screenSize >= 7) {
            SystemConfig.PHONE = false;
        } else {
            SystemConfig.PHONE = true;
        }

        // The engine is initialised before setContentView, with appActionListener as its event
        // sink.
        mYozoApplication = YozoApplication.getInstance();
        mYozoApplication.init(this, appActionListener);

        int titleHeight = getResources().getDimensionPixelSize(R.dimen.title_bar_height);
        int toolHeight = getResources()
                .getDimensionPixelSize(R.dimen.toolbar_height);
        // The engine receives the title-bar plus toolbar height.
        mYozoApplication.performActionEvent(394, titleHeight + toolHeight);
        toolbarHeight = titleHeight + toolHeight; // choice: toolbarHeight (read by action 596) was set by nothing; this sum is what action 394 hands the engine, and MainApp stores it under the same name, toolbarHeight, and subtracts it from the height for viewHeight as 596 subtracts it here from the usable height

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

        // Must be set before openFile, because getFilePath and onNewIntent read through instance.
        instance = this;


        // Without write permission, opening waits for onRequestPermissionsResult with code 11111.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE
                    }, 11111);
        } else {
            openFile(getIntent());
            // .ofd files never offer the edit button.
            if (file_path_real.toLowerCase().endsWith(".ofd")) {
                findViewById(R.id.title_bar_edit).setVisibility(View.GONE);
            }
        }
    }



    @Override
    public void onDestroy() {
        // A document queued by onNewIntent is started before this one is torn down.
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
        // Releases the engine and then ends the whole process with System.exit.
        mYozoApplication.dispose();
        super.onDestroy();
        System.exit(0);
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        // Forgets the dialog that closed, so the next show builds a fresh one.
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


    public void onGlobalLayoutChanged(boolean appBegin, boolean visible, int usableHeight) {
        // With the keyboard open, the usable height for the current orientation is stored and
        // persisted only when it changed. The visibility is always passed to engine action 580.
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
        // The same file requested again is ignored.
        Bundle extras = intent.getExtras();
        if (extras != null && instance != null) {
            String newFilePath = extras.getString("File_Path");
            if (newFilePath != null && newFilePath.equals(instance.mYozoApplication.getFilePath())) {
                return;
            }
        }

        super.onNewIntent(intent);
        // With unsaved changes the user chooses: save then reopen, reopen without saving, or stay.
        // Without changes the activity finishes at once and onDestroy opens the new intent.
        if (instance != null && mYozoApplication.needAlertSave()) {
            String fileName = mYozoApplication.getFilePath();
            final Intent intentFinal = intent;
            String warmTxt = instance.getResources().getString(R.string.a0000_w60231_1) +
                    fileName.substring(fileName.lastIndexOf(File.separator) + 1) +
                    instance.getResources().getString(R.string.a0000_w60231_2);
            AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(R.string.dialog_hint).setMessage(warmTxt)
                    .setPositiveButton(R.string.a0000_save, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Save records the new intent but does not finish; it is started when
                            // this activity is eventually destroyed.
                            dialog.dismiss();
                            saveFile(true);
                            reOpenIntent = intentFinal;
                        }
                    }).setNeutralButton(R.string.a0000_notsave, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            reOpenIntent = intentFinal;
                            if (instance != null) {
                                instance.finish();
                            }
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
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
        // Hides the keyboard, tells the clipboard 500 ms later that focus was lost, and commits
        // ink with 411 after super.onPause.
        hideSoftInput();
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
        // With the permission granted the file opens; denial offers the app permission settings or
        // closes the activity.
        if (requestCode == 11111) {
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
                                // Opens the system permission screen for this package with its
                                // info button hidden.
                                Intent intent = new Intent("android.intent.action.MANAGE_APP_PERMISSIONS");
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
        // The clipboard regains focus 500 ms after resume, and engine action 630 runs only once
        // the engine view exists.
        super.onResume();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ClipBoard.focusChanged(AppFrameActivity.this, true);
            }
        }, 500);

        if (null != mYozoApplication && null != mYozoApplication.getMainApp()) {
            mYozoApplication.performActionEvent(630, null);
        }
        isHomeKey = false;
    }


    @Override
    public void onShow(DialogInterface dialog) {
    }


    public void onToolbarClick(View v) {
        int action;
        Object value;
        // Format buttons yield an action and value pair that is sent at the end; every other
        // branch handles itself and returns. Example: checking bold sends performAction(53, true).
        int id = v.getId();
        if (id == R.id.button_font_bold) {
            action = 53;
            value = ((Checkable) v).isChecked();
        } else if (id == R.id.button_font_italic) {
            action = 54;
            value = ((Checkable) v).isChecked();
        } else if (id == R.id.button_font_underline) {
            action = 57;
            value = ((Checkable) v).isChecked();
        } else if (id == R.id.button_font_strike) {
            action = 56;
            value = ((Checkable) v).isChecked();
        } else if (id == R.id.button_hor_align_left) {
            // The alignment buttons send their own action along with the alignment codes 0, 1 and
            // 2 used by setToolbarButtonState.
            action = 46;
            value = 0;
        } else if (id == R.id.button_hor_align_center) {
            action = 45;
            value = 1;
        } else if (id == R.id.button_hor_align_right) {
            action = 47;
            value = 2;
        } else if (id == R.id.button_text_color) {
            // The font-colour panel drops down from the colour button instead of the object-format
            // button.
            panelPopup(processFontColor(), R.id.button_text_color);
            return;
        } else if (id == R.id.button_text_size) {
            hideSoftInput();
            showFontSizeDialog(R.id.button_text_size);
            return;
        } else if (id == R.id.button_insert_object) {
            hideSoftInput();
            showInsertDialog(R.id.button_insert_object);
            return;
        } else if (id == R.id.button_object_format) {
            hideSoftInput();
            showObjectFormatDialog();
            return;
        } else if (id == R.id.button_play) {
            // Closes the more menu before playback starts.
            if (moreDialog != null) {
                moreDialog.dismiss();
            }
            mYozoApplication.startPlay(true);
            return;
        } else if (id == R.id.button_saveas) {
            panelHide();

            showSaveDialog(false, false);
            return;
        } else if (id == R.id.button_close) {
            onBackPressed();
            return;
        } else if (id == R.id.button_bookmark) {
            panelHide();
            // Element 1 of the action 590 value is the top offset passed to the bookmark dialog.
            int top = (int) ((Object[]) getActionValue(590))[1];
            new BookmarkDialog(this, R.layout._phone_dialog_book_mark, top);
            return;
        } else if (id == R.id.button_goto) {
            panelHide();
            showGotoPageDialog();
            return;
        } else if (id == R.id.button_wp_background) {
            panelHide();

            panelBackgroundPopup(processBackgroundColor());
            return;
        } else if (id == R.id.button_revise_on) {

            // Turns revise mode on only when it is off, so tapping it twice does not toggle it
            // back.
            boolean reviseMode = (boolean) getActionValue(479);
            if (!reviseMode) {
                performAction(480, 0);
                mWpRevise.setText(getResources().getString(R.string.a0000_revise_quit));
            }

            panelHide();

            return;
        } else if (id == R.id.button_revise_off) {
            // Turns revise mode off only when it is on.
            boolean reviseMode = (boolean) getActionValue(479);
            if (reviseMode) {
                performAction(480, 0);
                mWpRevise.setText(getResources().getString(R.string.a0000_revise_enter));
            }

            panelHide();
            return;
        } else if (id == R.id.enter_sign) {
            // Switches from eraser back to pen; enter_sign and sign_eraser stay mutually
            // exclusive.
            findViewById(R.id.enter_sign).setEnabled(false);
            findViewById(R.id.sign_eraser).setEnabled(true);
            performAction(451, null);

            return;
        } else if (id == R.id.sign_eraser) {
            // Switches to the eraser with action 446.
            findViewById(R.id.enter_sign).setEnabled(true);
            findViewById(R.id.sign_eraser).setEnabled(false);
            performAction(446, null);

            return;
        } else if (id == R.id.sign_eraser_all) {
            // Action 447 is the erase-all request.
            performAction(447, null);

            return;
        } else if (id == R.id.sign_attribute) {
            // Opening the pen attributes also switches back to the pen.
            panelPopupSign(R.id.sign_attribute);
            findViewById(R.id.enter_sign).setEnabled(false);
            findViewById(R.id.sign_eraser).setEnabled(true);
            return;

        } else if (id == R.id.sign_split) {
            // Toggles split mode, keeping the button's selected state and the engine flag in step;
            // the auto-click in sign mode relies on this state.
            findViewById(R.id.enter_sign).setEnabled(false);
            findViewById(R.id.sign_eraser).setEnabled(true);
            if (!mBtnSplit.isSelected()) {
                mBtnSplit.setSelected(true);
                mYozoApplication.setSplitControlFlag(true);
            } else {
                mBtnSplit.setSelected(false);
                mYozoApplication.setSplitControlFlag(false);
            }
            return;
        } else if (id == R.id.button_export_pdf) {
            // Export uses the same save-path dialog as save as.
            panelHide();
            showSaveDialog(false, true);
            return;
        } else if (id == R.id.button_print) {
            // Commits ink with 411 before the print copy is written.
            panelHide();
            performAction(411, null);
            pdfPrint(1);
            return;
        } else {
            return;
        }
        performAction(action, value);
    }



    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Shows the exit-full-screen control again and restarts its 2 s hide timer. Returning
        // false lets the touch go on to the view.
        if (exitFullScreen != null) {
            exitFullScreen.removeCallbacks(hideExitFullScreen);
            exitFullScreen.setAnimation(null);
            exitFullScreen.setVisibility(View.VISIBLE);
            exitFullScreen.postDelayed(hideExitFullScreen, 2000);

        }
        return false;
    }



    @Override
    public void openCompleted(int type) {
        // Records the opened path with the file manager as soon as opening completes.
        FileManagerUtility.WriteFilePath(AppFrameActivity.this, getFilePath(), true);

        // The engine's reported type replaces the extension guess from openFile.
        mAppType = type;
        setTitleFileName(mTitle);
        setFrameTheme(mAppType);
        switch (mAppType) {
            // Word-processing files show the toolbar revise button. The label depends on revise
            // mode (action 479) and on reviseStatus: above 1 gives hide or display, otherwise
            // enter or quit.
            case 1: {
                mWpRevise.setVisibility(View.VISIBLE);
                if (!hideInk) {
                    boolean reviseMode = (boolean) getActionValue(479);
                    // Non-OA documents hide the toolbar revise button when Show_Revise_Button was
                    // passed.
                    if (!isOA) {
                        if (showReviseButton) {
                            mWpRevise.setVisibility(View.GONE);
                        }
                        if (reviseStatus > 1) {
                            if (reviseMode) {
                                //修订模式 修订状态
                                mWpRevise.setText(mWpRevise.getResources().getString(R.string.a0000_revise_hide));
                            } else {
                                //修订模式 非修订状态
                                mWpRevise.setText(mWpRevise.getResources().getString(R.string.a0000_revise_display));
                            }

                        } else {
                            if (!reviseMode) {
                                mWpRevise.setText(R.string.a0000_revise_enter);
                            } else {
                                mWpRevise.setText(R.string.a0000_revise_quit);
                            }
                        }

                    } else {//OA协同中的修订
                        // OA documents also show the title-bar revise button when requested and
                        // keep both labels in step.
                        if (showReviseButton) {
                            if (mWpBarRevise != null)
                                mWpBarRevise.setVisibility(View.VISIBLE);
                        }
                        TextView tvReviseText = (TextView) mTitleBar.findViewById(R.id.title_bar_revise_text);
                        if (reviseStatus > 1) {
                            if (reviseMode) {
                                //修订模式 修订状态
                                tvReviseText.setText(getResources().getString(R.string.a0000_revise_hide));
                                mWpRevise.setText(R.string.a0000_revise_hide);
                            } else {
                                //修订模式 非修订状态
                                tvReviseText.setText(getResources().getString(R.string.a0000_revise_display));
                                mWpRevise.setText(R.string.a0000_revise_display);
                            }

                        } else {
                            if (!reviseMode) {
                                tvReviseText.setText(getResources().getString(R.string.a0000_revise_enter));
                                mWpRevise.setText(R.string.a0000_revise_enter);
                            } else {
                                tvReviseText.setText(getResources().getString(R.string.a0000_revise_quit));
                                mWpRevise.setText(R.string.a0000_revise_quit);
                            }
                        }

                    }
                } else {
                    // With ink hidden the revise labels are skipped and the flag goes to engine
                    // action 504.
                    performAction(504, hideInk);
                }
                break;
            }

            case 2: {
                // Presentations show the play button and drop the strike-through button.
                mPGPlayer.setVisibility(View.VISIBLE);
                mToolbarAni.findViewById(R.id.button_font_strike).setVisibility(View.GONE);
                break;
            }


            default:
                break;
        }

        // New documents enter edit view once the pending layout has run.
        if (isNewFile) {
            mImageAppBack.post(new Runnable() {
                @Override
                public void run() {
                    enterEditView(true);
                }
            });
        }
    }


    @Override
    public void openDownloadFile(String filePath) {
    }


    public void openFile(Intent intent) {
        // Copy-and-cut blocking is passed to the engine, and screenshot blocking marks the window
        // secure.
        if (intent.getBooleanExtra("forbid_copyandCut", false)) {
            mYozoApplication.setForbidCopyAndCut(true);
        }


        if (intent.getBooleanExtra("forbid_screenshot", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        String path;
        int type;
        String openFileName;
        String fileInfo[] = null;
        // Extras decide between a template for a new file and an existing path.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            //是否需要打开新文件
            Object tempObj = bundle.get("isNew");
            // isNew may arrive as a Boolean or as any value whose text equals "true" ignoring
            // case.
            if (tempObj != null) {
                if (tempObj instanceof Boolean) {
                    isNewFile = (Boolean) tempObj;
                } else {
                    isNewFile = tempObj.toString().equalsIgnoreCase("true");
                }

            }
            type = bundle.getInt("File_Type");
            //是否需要开启新文件
            if (isNewFile) {
                fileInfo = getNewFileInfo(type);
            }

            // A template supplies the display name and path and forces edit start.
            if (fileInfo != null) {
                bundle.getString("File_Name");
                openFileName = fileInfo[0];
                path = fileInfo[1];
                startType = 1;
            } else {
                path = bundle.getString("File_Path");

                // A File_Path shorter than 5 characters is replaced by the decoded data URI.
                if (path == null || path.length() < 5) {
                    path = Uri.decode(intent.getDataString());
                }

                if (path == null) {
                    path = "";
                }
                openFileName = "";
            }
        } else {
            openFileName = "";
            type = 0;
            path = null;
        }

        // Without a usable path the raw data string from the calling app is used.
        if (!isNewFile && "".equals(path)) {
            path = intent.getDataString();// 从其他应用打开
        }
        if (!isNewFile) {
            int index = path.indexOf("file:");//file:///storage/
            if (index >= 0 && path.length() > 7) {//如果来源不是本应用路径长度一定大7
                path = path.substring(index + 7);
            }

            // Content URIs are copied into a timestamped folder under the user temp path and
            // opened from there, and only while external storage is mounted.
            if (path.startsWith("content:")) {
                try {
                    // 判断手机是否存在SD卡
                    String fileName = "";
                    String state = Environment.getExternalStorageState();
                    if (state.equals(Environment.MEDIA_MOUNTED)) {
                        InputStream inputStream = null;// 得到文件的输入流
                        Uri uri = Uri.parse(intent.getDataString());

                        ContentResolver resolver = getContentResolver();
                        ParcelFileDescriptor pfd = resolver.openFileDescriptor(uri, "r");

                        if (pfd != null) {
                            FileDescriptor fileDescriptor = pfd.getFileDescriptor();
                            inputStream = new FileInputStream(fileDescriptor);
                            // The folder name comes from the current time as
                            // year_month_day_hour_minute_second, so each open gets its own folder.
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.CHINA);
                            String emailFolderPaths = SystemConfig.USER_TEMP_PATH + File.separator + simpleDateFormat.format(new Date());
                            File emailFolder = new File(emailFolderPaths);
                            if (!emailFolder.exists()) {
                                emailFolder.mkdirs();
                            }
                            // The name is taken from the decoded URI. If it lacks a supported
                            // office extension, the data column and then the display name are
                            // tried.
                            fileName = Uri.decode(intent.getDataString());//解决中文乱码
                            fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
                            if (!fileName.toLowerCase().matches("^.*?\\.(doc|docx|xls|xlsx|ppt|pptx|rtf|docm|dotm|et|ett|xlsm|pps|ppsx|dps|dpt|pptm|potm|ppsm|csv)$")) {
                                String proj[] = {MediaStore.Images.Media.DATA};
                                Cursor update = resolver.query(intent.getData(), proj, null, null, null);
                                if (update != null) {
                                    try {
                                        update.moveToFirst();
                                        fileName = update.getString(0);
                                        fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            if (!fileName.toLowerCase().matches("^.*?\\.(doc|docx|xls|xlsx|ppt|pptx|rtf|docm|dotm|et|ett|xlsm|pps|ppsx|dps|dpt|pptm|potm|ppsm|csv)$")) {
                                String[] wpsProj = {
                                        "_id",
                                        "_data",
                                        "_display_name",
                                        "_size",
                                };

                                Uri uri1 = intent.getData();
                                Cursor update = resolver.query(uri1, wpsProj, null, null, null);
                                if (update != null) {
                                    try {
                                        int displayColumn = update.getColumnIndex("_display_name");

                                        while (update.moveToNext()) {
                                            fileName = update.getString(displayColumn);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        update.close();
                                    }
                                }
                            }
                            // Keeping only the last segment, and rejecting "." and "..", keeps the
                            // copy inside the new folder.
                            fileName = lastPathSegment(fileName);
                            File file = new File(emailFolderPaths, fileName);

                            // 创建FileOutputStream对象
                            FileOutputStream outputStream = new FileOutputStream(file);
                            // 创建缓冲区
                            byte buffer[] = new byte[512];
                            int len;
                            // 循环读取文本内容
                            while ((len = inputStream.read(buffer)) > 0) {
                                // 写入到FileOutputStream对象
                                outputStream.write(buffer, 0, len);
                            }
                            //文件复制到本地后，path改为本地打开路径
                            outputStream.close();
                            inputStream.close();
                            path = emailFolderPaths + File.separator + fileName;
                            // Start options are read again from the extras for content URIs: start
                            // type, revise settings, save-as permission and user name.
                            Bundle bundles = intent.getExtras();
                            if (bundles != null) {
                                bundle.getString("File_Path");
                                startType = bundles.getInt("Start_Type", -1);
                                boolean reviseFlag = bundles.getBoolean("Revise_Flag");
                                showReviseButton = bundles.getBoolean("Show_Revise_Button", false);
                                saveAsFlag = bundles.getBoolean("Save_As_File", false);
                                reviseStatus = bundles.getInt("Revise_Status", -2);
                                String name = bundles.getString("User_Name");
                                if (name != null) {
                                    performAction(477, name);
                                }

                                if (reviseFlag) {
                                    performAction(474, Boolean.valueOf(reviseFlag));
                                }
                                if (reviseStatus != -2) {
                                    performAction(479, reviseStatus);
                                }

                            }
                        } else {
                            // 无法获取文件描述符时，按显示名把内容复制到临时目录
                            Cursor update;
                            // The display name of the content row becomes the temp file name.
                            // Without one, or on error, a name of "Email-" plus a random number
                            // from 0 to 9999 is used.
                            try {
                                update = resolver.query(Uri.parse(path),
                                        new String[]{"_id", "_data", "_display_name", "_size"}, null, null, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                                update = null;
                            }
                            if (update != null) {
                                try {
                                    int displayColumn = update.getColumnIndex("_display_name");
                                    String displayName = "";
                                    while (update.moveToNext()) {
                                        displayName = update.getString(displayColumn);
                                    }
                                    path = SystemConfig.USER_TEMP_PATH + "/" + lastPathSegment(displayName);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    path = SystemConfig.USER_TEMP_PATH + "/Email-"
                                            + (int) (Math.random() * 10000);
                                } finally {
                                    update.close();
                                }
                            } else {
                                path = SystemConfig.USER_TEMP_PATH + "/Email-"
                                        + (int) (Math.random() * 10000);
                            }
                            try {
                                InputStream is = resolver.openInputStream(getIntent().getData());
                                if (is != null) {
                                    File file = new File(path);
                                    // An old file with the same name is deleted and a missing temp
                                    // folder created, so the append-mode stream starts empty.
                                    if (file.exists()) {
                                        file.delete();
                                    } else {
                                        File file2 = new File(SystemConfig.USER_TEMP_PATH);
                                        if (!file2.exists()) {
                                            file2.mkdirs();
                                        }
                                    }
                                    // A first 10-byte read checks that the stream is not empty;
                                    // only then is the file created and the rest copied in
                                    // 4096-byte chunks.
                                    byte buf[] = new byte[10];
                                    int len = is.read(buf);
                                    if (len != -1) {
                                        FileOutputStream fos = new FileOutputStream(path, true);
                                        fos.write(buf, 0, len);

                                        buf = new byte[4096];
                                        while ((len = is.read(buf)) != -1) {
                                            fos.write(buf, 0, len);
                                        }
                                        fos.close();
                                    }
                                }
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (path.startsWith("http:")) {
                // HTTP data is copied the same way into an "Email-" temp file.
                try {
                    InputStream is = getContentResolver().openInputStream(getIntent().getData());
                    //文件不存在文件则保存到路径
                    if (is != null) {
                        String fileName = SystemConfig.USER_TEMP_PATH + "/Email-"
                                + (int) (Math.random() * 10000);
                        byte buf[] = new byte[10];
                        int len = is.read(buf);
                        if (len != -1) {
                            // If the first 10 bytes contain "PDF", as a "%PDF-1.7" header does,
                            // the temp name gets a .pdf extension.
                            String fileType = new String(buf, 0, 10);
                            if (fileType.contains("PDF")) {
                                fileName = SystemConfig.USER_TEMP_PATH + "/Email-"
                                        + (int) (Math.random() * 10000) + ".pdf";
                            }
                            File file = new File(fileName);
                            if (file.exists()) {
                                file.delete();
                            } else {//URI到路径，因某些原因USER_TEMP_PATH没创建是创建它
                                File file2 = new File(SystemConfig.USER_TEMP_PATH);
                                if (!file2.exists()) {
                                    file2.mkdirs();
                                }
                            }

                            FileOutputStream fos = new FileOutputStream(fileName, true);
                            fos.write(buf, 0, len);

                            buf = new byte[4096];
                            while ((len = is.read(buf)) != -1) {
                                fos.write(buf, 0, len);
                            }
                            fos.close();
                        }
                        path = fileName;
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The name keeps its leading slash, e.g. "/Email-123".
                int slashIndex = path.lastIndexOf("/");
                if (slashIndex > 0) {
                    openFileName = path.substring(slashIndex);
                }
            } else if (index == -1) {
                // A plain local path: every start option comes from the extras.
                if (intent.getExtras() != null) {
                    openFileName = bundle.getString("File_Name");
                    path = bundle.getString("File_Path");
                    // Start_Type may be an Integer or a string; -10 marks the string case, which
                    // is decoded below.
                    Object startTypeObj = bundle.get("Start_Type");
                    if (startTypeObj != null) {
                        if (startTypeObj instanceof Integer) {
                            startType = Integer.parseInt(startTypeObj.toString());

                        } else {
                            startType = -10;
                        }
                    }
                    boolean reviseFlag = bundle.getBoolean("Revise_Flag");
                    showReviseButton = bundle.getBoolean("Show_Revise_Button", false);
                    saveAsFlag = bundle.getBoolean("Save_As_File", false);
                    reviseStatus = bundle.getInt("Revise_Status", -2);
                    type = bundle.getInt("File_Type");
                    String name = bundle.getString("User_Name");
                    boolean penWriteFlag = bundle.getBoolean("Pen_Write");
                    penWrite = penWriteFlag; // choice: the penWrite field (read by the split-button run after ink mode) was set by nothing; the "Pen_Write" start extra read here under penWriteFlag is the same pen-write setting (names agree) and is the only such state in the activity

                    String cdKey = intent.getStringExtra("CDKey1");
                    String cdKey2 = intent.getStringExtra("CDKey2");
                    hideInk = bundle.getBoolean("HIDE_INK");
                    canWrite = bundle.getBoolean("Can_Write", true);
                    updateText = bundle.getBoolean("Update_Text", false);
                    resave_pdf_path = bundle.getString("Resave_Pdf_Path");

                    // "read", "edit" and "handwrite" give 0, 1 and 2, ignoring case; any other
                    // string gives -1.
                    if (startType == -10) {
                        String startTypeStr = bundle.getString("Start_Type", "");
                        if (startTypeStr.equalsIgnoreCase("read")) {
                            startType = 0;
                        } else if (startTypeStr.equalsIgnoreCase("edit")) {
                            startType = 1;
                        } else if (startTypeStr.equalsIgnoreCase("handwrite")) {
                            startType = 2;
                        } else {
                            startType = -1;
                        }
                    }

                    // A custom close label shows the close button with that text.
                    if (bundle.getString("ID_CLOSED") != null) {
                        if (buttonText == null) {
                            buttonText = new Hashtable<>();
                        }
                        String closeName = bundle.getString("ID_CLOSED");
                        buttonText.put("ID_CLOSED", closeName);
                        mClose.setVisibility(View.VISIBLE);
                        if (closeName != null) {
                            closeText.setText(closeName);
                        }
                    }


                    // A custom submit label shows the submit button, but not for read-only starts.
                    if (startType != 0 && bundle.getString("ID_SUBMIT") != null) {
                        if (buttonText == null) {
                            buttonText = new Hashtable<>();
                        }
                        buttonText.put("ID_SUBMIT",
                                bundle.getString("ID_SUBMIT"));
                        mSubmit.setVisibility(View.VISIBLE);
                        if (bundle.getString("ID_SUBMIT") != null) {
                            TextView view = (TextView) mTitleBar.findViewById(R.id.title_bar_submit_textview);
                            view.setText(bundle.getString("ID_SUBMIT"));
                        }
                    }

                    // The OA flag and both keys go to the engine, with missing keys sent as empty
                    // strings.
                    isOA = bundle.getBoolean("IS_OA", true);//默认OA控制权限
                    mYozoApplication.setIsOA(isOA);
                    if (cdKey == null) {
                        cdKey = "";
                    }
                    if (cdKey2 == null) {
                        cdKey2 = "";
                    }
                    mYozoApplication.setCDKey1(cdKey);
                    mYozoApplication.setCDKey2(cdKey2);

                    // A new OA document takes its template path and opens for editing.
                    if (isNewFile) {
                        isNewFileType = type;
                        fileInfo = getNewFileInfo(type);
                        if (fileInfo != null) {
                            path = fileInfo[1];
                        }
                        startType = 1;
                    }

                    // Without write permission a handwrite start becomes start type 4, the
                    // edit-only layout in appViewCreated.
                    if (!canWrite) {
                        if (startType == 2) {
                            startType = 4;
                        } else if (startType == 2) {
                            startType = 0;
                        }
                    }
                    // Pen write, user name and revise settings are passed to the engine before the
                    // file is opened.
                    performAction(482, penWriteFlag);
                    if (name != null) {
                        performAction(477, name);
                    }

                    if (reviseFlag) {
                        performAction(474, Boolean.valueOf(reviseFlag));
                    }
                    if (reviseStatus != -2) {
                        performAction(479, reviseStatus);
                    }

                    // A download URL longer than 3 characters downloads the file first;
                    // openOAWebFile opens it later, so the rest of this method is skipped.
                    downloadURL_OA = bundle.getString("File_Download", "");
                    uploadURL_OA = bundle.getString("File_Upload", "");
                    documentFrom = bundle.getString("documentFrom", "");
                    xPara = bundle.getString("xpara", "");
                    xToken = bundle.getString("xtoken", "");
                    mYozoApplication.setUploadURL(uploadURL_OA);
                    if (downloadURL_OA != null && downloadURL_OA.length() > 3) {
                        openOAWebFile(AppFrameActivity.this, downloadURL_OA, openFileName);
                        return;
                    }
                }
            }
        }

        // A missing local file shows a dialog that cannot be cancelled and closes the activity
        // when confirmed.
        if (!isNewFile && path != null) {
            File testFile = new File(path);
            if (!testFile.exists()) {
                AlertDialog dialog = new AlertDialog.Builder(AppFrameActivity.this)
                        .setTitle(getString(R.string.a0000_dialog_hint))
                        .setMessage(R.string.a0000_open_file_error)
                        .setPositiveButton(getString(R.string.a0000_confirm),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                }).create();
                dialog.setCancelable(false);
                dialog.show();
                return;
            }
        }

        // The title is openFileName as given when no file exists at that path, and otherwise the
        // existing file's name.
        if (openFileName != null) {
            File file = new File(openFileName);
            if (!file.exists()) {
                mTitle = openFileName;
            } else {
                mTitle = file.getName();
            }
        } else if (path != null) {
            File temp = new File(path);
            if (temp.exists()) {
                mTitle = temp.getName();
            }
        }

        // The title-bar theme is picked before the final type and theme are set below.
        initActionBar(isNewFile);

        setFrameTheme(type);

        int startType = this.startType;
        String watermarkText = null;
        int watermarkSize = 0;
        int inkColor = 0;
        // A null path means there were no extras, so path, watermark, start type, revise status
        // and user name come from the data URI's query parameters.
        if (path == null) {
            // 从URI的查询参数读取打开参数
            Uri uri = getIntent().getData();
            path = uri.getQueryParameter("File_Path");
            if (!isNewFile) {
                File testFile = new File(path);
                if (!testFile.exists()) {
                    AlertDialog dialog = new AlertDialog.Builder(AppFrameActivity.this)
                            .setTitle(getString(R.string.a0000_dialog_hint))
                            .setMessage(R.string.a0000_open_file_error)
                            .setPositiveButton(getString(R.string.a0000_confirm),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    }).create();
                    dialog.setCancelable(false);
                    dialog.show();
                    return;
                }
            }
            // With a watermark, the size defaults to 20 and the colour is a hex value to which "#"
            // is prepended before parsing.
            watermarkText = uri.getQueryParameter("WaterMarkText");
            if (TextUtils.isEmpty(watermarkText)) {
                inkColor = 0;
                watermarkSize = 0;
            } else {
                String sizeString = uri.getQueryParameter("WaterMarkSize");
                if (!TextUtils.isEmpty(sizeString)) {
                    watermarkSize = Integer.parseInt(sizeString);
                } else {
                    watermarkSize = 20;
                }
                String alphaString = uri.getQueryParameter("WaterMarkColor");
                if (!TextUtils.isEmpty(alphaString)) {
                    alphaString = "#" + alphaString;
                    inkColor = Color.parseColor(alphaString);
                }
            }
            String startTypeString = uri.getQueryParameter("Start_Type");
            if (!TextUtils.isEmpty(startTypeString)) {
                this.startType = Integer.parseInt(startTypeString);
            }
            String reviseString = uri.getQueryParameter("Revise_Status");
            if (!TextUtils.isEmpty(reviseString)) {
                reviseStatus = Integer.parseInt(reviseString);
            }
            if (reviseStatus != -2) {
                performAction(479, reviseStatus);
            }
            String userName = uri.getQueryParameter("User_Name");
            if (!TextUtils.isEmpty(userName)) {
                performAction(477, userName);
            }
            isOA = true;
            mYozoApplication.setIsOA(false);
        }

        // The extension sets mAppType before opening; openCompleted later replaces it with the
        // engine's type.
        String name = path.toLowerCase();
        if (name.endsWith(".doc") || name.endsWith(".docx") || name.endsWith(".dot") ||
                name.endsWith(".dotx") || name.endsWith(".wps") || name.endsWith(".docm") || name.endsWith(".dotm") ||
                name.endsWith(".rtf")) {
            mAppType = 1;
        } else if (name.endsWith(".xls") || name.endsWith(".xlsx") || name.endsWith(".xlt") || name.endsWith(".csv") || name.endsWith(".xltx") || name.endsWith(".xlsm") ||
                name.endsWith(".et") || name.endsWith(".ett")) {
            mAppType = 0;
        } else if (name.endsWith(".ppt") || name.endsWith(".pptx") || name.endsWith(".pps") || name.endsWith(".ppsx") || name.endsWith(".pot") || name.endsWith(".potx") ||
                name.endsWith(".dps") || name.endsWith(".dpt") || name.endsWith(".pptm") || name.endsWith(".potm") || name.endsWith(".ppsm")) {
            mAppType = 2;
        }

        boolean tiled = true;

        // When the URI gave no watermark, the extras may supply one, defaulting to size 25, black
        // and tiled; it is drawn by an overlay image that fills the frame.
        if (TextUtils.isEmpty(watermarkText)) {
            watermarkText = bundle.getString("WaterMarkText", null);
            watermarkSize = bundle.getInt("WaterMarkSize", 25);
            inkColor = bundle.getInt("WaterMarkColor", Color.BLACK);
            tiled = bundle.getBoolean("WaterMarkTiled", true);

            if (!TextUtils.isEmpty(watermarkText)) {
                ImageView imageView = new ImageView(this);
                WatermarkTextDrawable drawable = new WatermarkTextDrawable(this, watermarkText, inkColor, watermarkSize);
                imageView.setImageDrawable(drawable);
                allLayout.addView(imageView, -1, -1);
            }
        }

        // New documents always open with start mode 1; other files use the start type as it stands
        // at this point.
        mYozoApplication.openFile(this, openFileName, path, null, -1L, isNewFile, -1,
                isNewFile ? 1 : this.startType, null, inkColor,
                watermarkSize, tiled, false);

        // The engine's view is added to the container at full size; initToolbar runs after that.
        ViewGroup appContainer = (ViewGroup) findViewById(R.id.application_frame_container);
        application = (FrameLayout) mYozoApplication.getMainApp();
        if (application != null) {
            appContainer.addView(application, -1, -1);

        }

        initToolbar();

        // Recorded last, so the .ofd checks see the final resolved path.
        file_path_real = path == null ? "" : path;
    }


    /**
     * Keeps the text after the last slash: "a/b/c.docx" gives "c.docx", "a/.." gives an empty
     * string, and null stays null.
     */
    private static String lastPathSegment(String name) {
        if (name == null) {
            return null;
        }
        String segment = name.substring(name.lastIndexOf('/') + 1);
        if (segment.equals(".") || segment.equals("..")) {
            return "";
        }
        return segment;
    }


    @Override
    public void openInitView(int type) {
    }


    @Override
    public void panelHide() {
        // The option panel is only dismissed, while the insert and more pop-ups are also
        // forgotten.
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
        // A few ids also update local widgets: 58 sets the colour swatch, 124 the size label and
        // 596 posts its Runnable 200 ms later. After the switch every id, these included, is
        // passed on to the engine.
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
            // An Integer size is parsed as a float, so 12 is shown like 12.0; any other argument
            // must be a Float.
            case 124:
                TextView textView = (TextView) findViewById(R.id._phone_application_toolbar).findViewById(R.id.text_text_size);
                if (param instanceof Integer) {
                    textView.setText(getFontSize(Float.parseFloat(param.toString())));
                } else {
                    textView.setText(getFontSize((Float) param));
                }
                break;
            case 596:
                Runnable r = (Runnable) param;
                Handler handler = new Handler();
                handler.postDelayed(r, 200);
                break;
            default:
                break;
        }
        mYozoApplication.performActionEvent(id, param);
    }


    protected void pdfPrint(final int leftRightMargin) {
        // Writes the document as a PDF in external storage on a single background thread and then
        // prints it. Dismissing the progress dialog cancels the task and deletes that PDF.
        final PrintLoadingDialog dialog = new PrintLoadingDialog(this);
        int printStartPage = (int) getActionValue(13);
        final AsyncTask mTask = new AsyncTask() {
            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // An Integer result means nothing was printed, so only the dialog closes.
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
                if (isCancelled()) {
                    return null;
                }
                // Spreadsheets return 0 when the cut check's second value is 100 or more, and 1
                // when the PDF could not be written; every other type writes through engine action
                // 155.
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
        mTask.executeOnExecutor(Executors.newSingleThreadExecutor());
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
        // The tab order is layout or order, colour and effect, with a text tab inserted second for
        // text boxes. Example: a text box in a word-processing document gives Layout, Text, Color,
        // Effect.
        boolean isTextBox = (boolean) getActionValue(393);
        ViewAnimatorEx parent = new ViewAnimatorEx(this);
        Interactive shapeAttr = new ShapeAttributeCtl(this, this, parent);
        shapeAttr.setApplicationType(mAppType);
        List<String> titles = new ArrayList<String>();
        List<Integer> layouts = new ArrayList<Integer>();
        titles.add((mAppType == 1 ? getResources().getString(R.string.a0000_layout) : getResources().getString(R.string.a0000_order)));
        layouts.add((mAppType == 1 ? R.layout.phone_panel_layout_phone : R.layout.eben_panel_order));
        titles.add(getResources().getString(R.string.a0000_color));
        layouts.add(R.layout.phone_panel_color_phone);

        titles.add(getResources().getString(R.string.a0000_effect));
        layouts.add(R.layout.phone_panel_effect);
        if (isTextBox) {
            titles.add(1, getResources().getString(R.string.a0000_text));
            layouts.add(1, R.layout.eben_panel_shape_text);
        }
        String[] titleIndicator = titles.toArray(new String[titles.size()]);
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
        // A single background-colour page, bound to the current app type.
        BackgroundColorCtl background = new BackgroundColorCtl(this, this, childview, mAppType);
        String[] landTabName = new String[]{"背景颜色"};
        int[] ids = new int[]{R.layout._phone_panel_color_selector};
        TabView childView = new TabView(this, background, landTabName, ids);
        childview.addView(childView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return childview;
    }


    public View processCellAttr() {
        ViewAnimatorEx childview = new ViewAnimatorEx(this);
        // Cell format tabs come from paired resource arrays of labels and page layouts.
        SSFormatAttributeCtl ctl = new SSFormatAttributeCtl(this, this, childview);
        String[] tab_ss_format_indicators = getResources().getStringArray(R.array._phone_tabview_ss_format_indicators);
        TypedArray ar = getResources().obtainTypedArray(R.array._phone_tabview_ss_format_pageids);
        int len = ar.length();
        int[] ids = new int[len];
        for (int i = 0; i < len; i++) {
            ids[i] = ar.getResourceId(i, 0);
        }
        ar.recycle();
        TabView childView = new TabView(AppFrameActivity.this, ctl, tab_ss_format_indicators, ids);
        childView.setId(R.id._phone_tabview_text_attribute);
        childview.addView(childView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return childview;
    }


    public View processChartAttr() {
        ViewAnimatorEx panel_chart_container = new ViewAnimatorEx(this);
        // Four chart tabs are built and then adjusted to the chart type the controller reports.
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
        ChartAttributeCtl.setupTabViewByChartType(panel_chart_container, chartAttr.getChartType());
        return panel_chart_container;
    }


    public View processFontColor() {
        ViewAnimatorEx childview = new ViewAnimatorEx(this);
        // A single font-colour page, bound to the current app type.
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
        // Presentations, and tables for which action 676 answers true, get style and cell tabs;
        // all others also get a layout tab between them.
        int type = 0;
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
        // Spreadsheets get text, bullet and layout tabs for text boxes and only a text tab
        // otherwise. Word-processing files also add a style tab, presentations get three tabs, and
        // other types get no tabs at all.
        boolean isTextBox = (boolean) getActionValue(676);
        Interactive textAttribute = new WPTextAttributeCtl(this, this, childview, isTextBox);
        textAttribute.setApplicationType(mAppType);
        String[] titleIndicator = new String[0];
        int[] ids = new int[0];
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
        // Spreadsheets leave cell editing first and drop the save if table editing is still
        // active.
        if (mAppType == 0) {
            mYozoApplication.stopEdit();
            if (mYozoApplication.getTableEditFlag()) {
                return;
            }
        }
        // Action 154 takes [isSaveAs, path].
        performAction(154, new Object[]{isSaveAs, path});
        // Passing false clears the new-file flag, so later saves stop opening the path dialog;
        // passing true keeps the current value.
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
        // 0 picks the spreadsheet style, 2 the presentation style and any other value the
        // word-processing style.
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
        // A null path is stored as an empty string.
        if (isPdf) {
            selectPDFPath = path == null ? "" : path;
        } else {
            selectPath = path == null ? "" : path;
        }
    }


    public void setTitleFileName(String fileName) {

        // A File_Name extra different from the given name always wins as the title.
        String showName = getIntent().getStringExtra("File_Name");
        if (showName != null && !(showName.equals(fileName))) {
            mTitleText.setText(showName);
            return;
        }
        // The name is changed only while the title is visible and is shown without its directory.
        // In portrait it stays visible only for read-only starts.
        if (mTitleText != null && mTitleText.getVisibility() == View.VISIBLE) {
            int r = fileName.lastIndexOf("/");
            if (r != -1) {
                mTitleText.setText(fileName.substring(r + 1));
            } else {
                mTitleText.setText(fileName);
            }

            int mOrientation = getResources().getConfiguration().orientation;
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
        // Reported back to the caller as UploadURL.
        this.uploadURL = url;
    }


    public boolean shouldAdjustSize() {
        return adjustSize;
    }


    public void showGotoPageDialog() {

        // Only word-processing and presentation files get the page dialog; word-processing files
        // not in view mode 1 switch on scrolling first.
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
        // Only the default flag is passed to the save-path dialog.
        SelectSavePathDialog dialog = new SelectSavePathDialog(this, R.style._no_title_transparent_dialog_nofullscreen, defaultVaule);
        dialog.show();
    }


    public void showToast(String toast) {
        // Stores the text, cancels a pending hide (LET_IT_INVISIBLE) and shows the label 200 ms
        // later through CHANGE_PAGE_INDEX.
        pageInfo = toast;
        dynamicAddPageHandler.removeMessages(5);
        dynamicAddPageHandler.sendEmptyMessageDelayed(3, 200);
    }

	public void uploadFile() {

		// Uploads only outside read-only mode, with an upload URL longer than 10 characters and a
		// file that still exists and changed since opening by path or timestamp.
		if (startType != 0 && uploadURL_OA != null && uploadURL_OA.length() > 10 && mYozoApplication != null) {

			openFilePath = (openFilePath == null ? mYozoApplication.getFilePath() : openFilePath);

			boolean isModify = false;
			File newFile = new File(openFilePath);
			if (newFile.getAbsolutePath().equals(firstFileName) && newFile.lastModified() == lastModified) {
				isModify = false;
			} else {
				isModify = true;
			}

			if (isModify) {
				if (newFile.exists()) {
					// Success runs exit action 283 and finishes. Failure offers a retry, which
					// reuses the same UploadFile, or exit; cancel does nothing.
					upload = new UploadFile(this, new UploadListener(){

						@Override
						public void onSuccess() {
							// 283: exit the application
							mYozoApplication.performActionEvent(283, null);
							finish();
						}

						@Override
						public void onFailure(int errorCode, String error) {
							new AlertDialog.Builder(AppFrameActivity.this)
									.setTitle(getString(R.string.a0000_dialog_hint))  
									.setMessage(getString(R.string.a0000_upload_failed))  
									.setPositiveButton(getString(R.string.a0000_upload_goon), new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface arg0, int arg1) {
											if (upload != null) {
												upload.doUpload();
											}
										}
									}).setNeutralButton(getString(R.string.a0000_overview_exit), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface arg0, int arg1) {
											mYozoApplication.performActionEvent(283, null);
											finish();
										}
									}).create().show();
						}

						@Override
						public void onCancel() {

						}
					}, openFilePath, uploadURL_OA, documentFrom, xPara, xToken);
					upload.doUpload();
					return;
				}
			}

		}



		// With nothing to upload, the engine exits and the activity finishes. Only .ofd files set
		// the result data on this path.
		mYozoApplication.performActionEvent(283, null);
		if (!TextUtils.isEmpty(getFilePath())) {
			if (getFilePath().toLowerCase().endsWith(".ofd")) {
				setReturnData();
			}
		}
		finish();
	}


	/**
	 * Binds the find-and-replace layout: one text field for searching and another for the
	 * replacement, the case and whole-word options, and the prev/next and replace controls.
	 */
	class FindandReplaceHelper {
		EditText mSearchEdit;
		EditText replaceET;
		LinearLayout replaceBarLL,replaceLayoutLL,preNextLayout;
		RelativeLayout findRL;
		TextView replaceTX, replaceTV;
		CheckBox cb_case_sensitive_cb, cb_whole_word_cb;
		ToolButton replace_back;
		CompoundToolButton replaceBtn;
		/**
		 * Any edit to the search text hides prev and next and greys out replace until a new search
		 * finds matches.
		 */
		private TextWatcher editTextWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				preNextLayout.setVisibility(View.GONE);
				replaceTX.setTextColor(getResources().getColor(R.color._phone_gray));
			}
		};


		public FindandReplaceHelper() {
			initView();
		}

		/**
		 * Focuses the search field and toggles the soft keyboard.
		 */
		private void requestFocus() {
			mSearchEdit.setFocusable(true);
			mSearchEdit.setFocusableInTouchMode(true);
			mSearchEdit.requestFocus();
			InputMethodManager imm = (InputMethodManager) instance.getSystemService(Context.INPUT_METHOD_SERVICE);
			//接受软键盘输入的编辑文本或其它视图
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}

		/**
		 * Resets the bar to find-only: the replace input is hidden, the replace button unchecked,
		 * and the replace label greyed and made unclickable.
		 */
		public void initFindData() {
			titlebar_layout.setVisibility(View.GONE);
			findLayout.setVisibility(View.VISIBLE);
			replaceTV.setVisibility(View.GONE);
			replaceET.setVisibility(View.GONE);
			replaceBarLL.setVisibility(View.GONE);
			replace_back.setVisibility(View.GONE);

			replaceLayoutLL.setVisibility(View.VISIBLE);
			findRL.setVisibility(View.VISIBLE);
			replaceBtn.setVisibility(View.VISIBLE);
			replaceBtn.setChecked(false);
			replaceLayoutLL.setClickable(false);
			replaceTX.setTextColor(getResources().getColor(R.color._phone_gray));
		}

		/**
		 * Looks up every control in the activity's layout and wires it to the find and replace
		 * calls; the checkboxes write findFlag[1] and findFlag[2], which every later call reads.
		 */
		public void initView() {
			mSearchEdit = (EditText) findViewById(R.id.et_search_input);
			mSearchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
			mSearchEdit.addTextChangedListener(editTextWatcher);
			ImageButton search = (ImageButton) findViewById(R.id.ib_search);
			replaceTX=(TextView) findViewById(R.id.replace_tx);
			ToolButton preButton = (ToolButton) findViewById(R.id.seach_prebutton);
			ToolButton nextBtton = (ToolButton) findViewById(R.id.seach_nextbutton);
			replaceLayoutLL=(LinearLayout)findViewById(R.id.replace_layout);
			replaceTV =(TextView) findViewById(R.id.replce_text);
			replace_back=(ToolButton)findViewById(R.id.replace_back);
			replaceET=(EditText)findViewById(R.id.et_replace_input);
			replaceBarLL=(LinearLayout)findViewById(R.id._phone_replacebar_tools);
			findRL=(RelativeLayout)findViewById(R.id.find_rl);
			ToolButton replaceButton = (ToolButton) findViewById(R.id._phone_replacebar_btn_replace_one);
			ToolButton replaceAllButtton = (ToolButton) findViewById(R.id._phone_replacebar_btn_replace_all);
			preNextLayout=(LinearLayout)findViewById(R.id.pre_next_layout);
			cb_case_sensitive_cb = (CheckBox) findViewById(R.id.cb_case_sensitive_cb);
			cb_whole_word_cb = (CheckBox) findViewById(R.id.cb_whole_word_cb);
			// 0 is the spreadsheet frame
			if(mAppType == 0)
				cb_whole_word_cb.setText(R.string.a0000_whole_word_cell);
			replaceBtn =(CompoundToolButton)findViewById(R.id.btn_expand_replace_title);
			findSelectionLayout=(LinearLayout)findViewById(R.id.eben_find_selection_toolbar_layout);

			// Replaces only the current match with the current input texts.
			replaceButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					MainApp.getInstance();
					String findText = mSearchEdit.getText().toString();
					String replaceText = replaceET.getText().toString();
					replaceNext(findText, replaceText);

				}
			});
			// Replace all first asks for confirmation, quoting both strings, and replaces only
			// when confirmed.
			replaceAllButtton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					MainApp.getInstance();
					hideSoftInput();
					final String findText1 = mSearchEdit.getText().toString();
					final String replaceText1 = replaceET.getText().toString();
					String msg1 = getResources().getString(R.string._phone_replace_msg1);
					String msg2 = getResources().getString(R.string._phone_replace_msg2);
					new AlertDialog.Builder(instance)
							.setTitle(R.string._phone_replace_all)
							.setMessage(msg1 + "\"" + findText1 + "\"" + msg2 + "\"" + replaceText1 + "\"")
							.setPositiveButton(R.string.a0000_replace, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									replaceAll(findText1, replaceText1);
									arg0.dismiss();
								}
							})
							.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									arg0.dismiss();
								}
							})
							.create().show();
				}
			});

			// 上一个
			preButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String findText = mSearchEdit.getText().toString();
					findPrevious(findText);
					MainApp.getInstance();

				}
			});
			// 下一个

			nextBtton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String findText = mSearchEdit.getText().toString();
					findNext(findText);
					MainApp.getInstance();
				}
			});

			cb_case_sensitive_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						findFlag[1] = true;
					} else {
						findFlag[1] = false;
					}
				}

			});
			cb_whole_word_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked) {
						findFlag[2] = true;
					} else {
						findFlag[2] = false;
					}
				}
			});
			// 文本查找
			search.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onSearch();
				}

			});
			// Checking the expand button shows the search options row.
			replaceBtn.setOnCheckedChangeListener(new CompoundToolButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundToolButton btnView, boolean isChecked) {
					if (btnView.isChecked()){
						findSelectionLayout.setVisibility(View.VISIBLE);
					}else {
						findSelectionLayout.setVisibility(View.GONE);
					}

				}
			});
			// Switches to replace mode: the replace input shows, the find controls and back arrow
			// are hidden.
			replaceLayoutLL.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					replaceTV.setVisibility(View.VISIBLE);
					replaceET.setVisibility(View.VISIBLE);
					replaceBarLL.setVisibility(View.VISIBLE);
					replace_back.setVisibility(View.VISIBLE);
					findSelectionLayout.setVisibility(View.GONE);
					preNextLayout.setVisibility(View.GONE);
					replaceLayoutLL.setVisibility(View.GONE);
					findRL.setVisibility(View.GONE);
					replaceBtn.setVisibility(View.GONE);
					mImageAppBack.setVisibility(View.GONE);
				}

			});

			// Goes back to find-only mode and restores the back arrow.
			replace_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					initFindData();
					mImageAppBack.setVisibility(View.VISIBLE);
				}

			});

			// Enter starts a search; returning false leaves the key to the text field.
			mSearchEdit.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View arg0, int arg1, KeyEvent keyEvent) {

					if(keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
						onSearch();
					}
					return false;
				}
			});

		}
		/**
		 * Empty text is ignored. A non-zero count shows prev and next and, in edit view only,
		 * unlocks replace; a zero count hides and locks them.
		 */
		private void  onSearch(){
			hideSoftInput();
			if (findFlag[1]) {
				MainApp.getInstance();
			}
			if(findFlag[2]) {
				MainApp.getInstance();
			}
			String text = mSearchEdit.getText().toString();
			if (text.length() == 0)
				return;

			switch (mAppType) {
				case 0:
					int counts = findAll(text);

					if (counts != 0) {
						preNextLayout.setVisibility(View.VISIBLE);
						if (view_type == 2) {
							replaceLayoutLL.setClickable(true);
							replaceTX.setTextColor(getResources().getColor(R.color._black));
						}
					} else {
						preNextLayout.setVisibility(View.GONE);
						replaceLayoutLL.setClickable(false);
						replaceTX.setTextColor(getResources().getColor(R.color._phone_gray));
					}
					break;
				case 1:
					// Word-processing files also move to the first match after counting.
					int allcounts = findAll(text);

					if (allcounts != 0) {
						preNextLayout.setVisibility(View.VISIBLE);
						if(view_type == 2){
							replaceLayoutLL.setClickable(true);
							replaceTX.setTextColor(getResources().getColor(R.color._black));
						}
					} else {
						preNextLayout.setVisibility(View.GONE);
						replaceLayoutLL.setClickable(false);
						replaceTX.setTextColor(getResources().getColor(R.color._phone_gray));
					}
					findNext(text);
					break;
				case 2:
					// Presentations read the match count back from action 68 after findAll.
					findAll(text);
					// 68: number of matches of the last find
					int match = (Integer) getActionValue(68);
					if (match != 0) {
						preNextLayout.setVisibility(View.VISIBLE);
						if (view_type == 2) {
							replaceLayoutLL.setClickable(true);
							replaceTX.setTextColor(getResources().getColor(R.color._black));
						}
					} else {
						preNextLayout.setVisibility(View.GONE);
						replaceLayoutLL.setClickable(false);
						replaceTX.setTextColor(getResources().getColor(R.color._phone_gray));
					}

					break;

				default:
					break;
			}
		}

	}

}
