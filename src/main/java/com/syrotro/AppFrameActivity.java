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

public class AppFrameActivity extends AppCompatActivity implements DialogInterface.OnDismissListener,
        DialogInterface.OnShowListener, View.OnClickListener, View.OnTouchListener, IAppActionInterface,
        IYozoApplication.OpenCallback, IYozoApplication.SaveCallback, ToolRadioGroup.OnCheckedChangeListener,
        com.syrotro.temp.IYozoApplication.AppActionListener, IFrameAction
{
    public static final int NORMAL_VIEW = 1;

    public static final int EDIT_VIEW = 2;

    public static final int SEARCH_VIEW = 3;

    public static final int REPLACE_VIEW = 4;

    public static final int CHANGE_PAGE_INDEX = 3;
    public static final int LET_IT_INVISIBLE = 5;

    public static final int CLEAR_ZOOM_FLAG = 6;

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
    private String firstFileName;
    private String openFilePath;

    private boolean mPwDlgShowed;

    private FindandReplaceHelper findandrepalceHelper;

    private Hashtable<String, String> buttonText;

    private int view_type = NORMAL_VIEW;

    private YozoApplication mYozoApplication = null;

    private int mAppType = 1;

    private String mTitle = "";

    public static boolean pgApplyToAll = false;
    private AutoPositionPup optionDialog = null;
    private AutoPositionPup insertDialog = null;
    private AutoPositionPup fontSizeDialog = null;
    private AutoPositionPup signDialog = null;

    private View exitFullScreen = null;
    boolean[] findFlag = new boolean[3];

    private int isNewFileType = -1;
    private int startType = -1;
    private AppFrameActivity instance;
    private MorePup moreDialog;

    private int reviseStatus = -2;

    private String selectPDFPath;
    private String selectPath;
    private boolean showZoomInfo;

    private boolean canWrite = true;

    private boolean closeFlag;

    private boolean isHomeKey;

    private boolean showReviseButton = false;

    private boolean saveAsFlag = false;

    private boolean isOA = true;

    private boolean updateText = false;

    private String downloadURL_OA = null;
    private String uploadURL_OA = null;
    private String documentFrom = null;
    private String xPara = null;
    private String xToken = null;

    private String resave_pdf_path = null;
    private boolean isNeedResavePdf = false;
    private boolean isNeedResaveClose = false;

    private boolean firstEdit = true;
    private boolean keyboardVisible;
    private boolean onPauseFlag;
    private boolean penWrite;
    private boolean submitFlag;
    private boolean adjustSize = true;
    private boolean isEdit = false;

    private Animation mButtonAnimation;
    private TextView pageNumber;
    private String pageInfo;
    private Intent reOpenIntent;

    private UploadFile upload;
    private String uploadURL;

    private int usableHeightLandscape;
    private int usableHeightPortrait;
    private int toolbarHeight = 0;

    private String file_path_real = "";
    private String searchPreString = "";

    private ActionMode mActionMode;

    private IYozoApplication.AppActionListener appActionListener = new IYozoApplication.AppActionListener() {
        @Override
        public void onAppActionPerformed(int actionID,  Object args) {
            switch (actionID) {
                case 34:
                    mBtnUndo.setEnabled((Boolean) args);
                    break;

                case 35:
                    mBtnRedo.setEnabled((Boolean) args);
                    break;

                case 283:
                    AppFrameActivity.this.finish();
                    break;

                case 284:
                    processToolbarClickEvent(actionID);
                    break;

                case 308:
                    setReturnData();
                    break;

                case 418: {
                    mTitleBar.setVisibility(View.VISIBLE);
                    // The title bar is always shown again, but the toolbar is visible only in the
                    // edit view.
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

                    // args is expected to be an Object[] whose first element is an Integer
                    // selection type. The toolbar update is moved to the UI thread because this
                    // callback may arrive on another thread.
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
                case 606:
                {
                    // After 647 has shown a zoom toast, later 606 messages are dropped while
                    // showZoomInfo stays true. It is reset by CLEAR_ZOOM_FLAG about 1000 ms after
                    // a page change.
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

                case 435:
                    // An upload is attempted only when the OA upload URL is longer than 10
                    // characters and the application exists. Otherwise the result is returned and
                    // the activity closes at once.
                    if (uploadURL_OA != null && uploadURL_OA.length() > 10 && mYozoApplication != null) {
                        uploadFile();
                        return;
                    }
                    setReturnData();
                    AppFrameActivity.this.finish();
                    break;

                case 596:
                {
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

                    usableHeight -= toolbarHeight
                            + getAppBottomOffset();  //计算工具条高度 和 底部可能存留的 Padding
                    performAction(579, usableHeight);      //传递流动窗口大小给内核

                    // The runnable is posted rather than run at once, so it runs only after the
                    // size from action 579 has been applied and the current message has finished.
                    Runnable runnable = (Runnable)args;
                    new Handler().post(runnable);
                }
                break;

                case 487:
                {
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
                    Intent intent = new Intent(AppFrameActivity.this, PGPlayActivity.class);
                    // The request code 9999 identifies the return from the play activity in the
                    // result callback.
                    AppFrameActivity.this.startActivityForResult(intent, 9999);
                }
                break;

                case 420:
                {
                    // let the user pick any openable file
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("*/*");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    // actionID (420) is reused as the request code, so the picked file's result
                    // can be matched to this action.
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
                        isNeedResaveClose = true;
                        File file = new File(resave_pdf_path);
                        // The parent directories are created first, so the export has somewhere to
                        // write.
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

        @Override
        public Object onAppRequestValue(int key) {
            return null;
        }

    };

    private View.OnClickListener privacyPolicyListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(AppFrameActivity.this, PrivacyStatementActivity.class);
            intent.putExtra("File_Type", getAppType());
            startActivity(intent);
        }
    };

    /**
     * Messages for the page-number overlay. CHANGE_PAGE_INDEX shares the value 3 with SEARCH_VIEW,
     * but the two live in separate spaces: one is a handler message code and the other is a view
     * type.
     */
    public Handler dynamicAddPageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CHANGE_PAGE_INDEX:
                    pageNumber.setText(pageInfo);
                    pageNumber.setVisibility(View.VISIBLE);
                    // Any pending hide is removed first, so quick page changes keep the label
                    // visible for a full 1500 ms after the last change.
                    dynamicAddPageHandler.removeMessages(LET_IT_INVISIBLE);
                    dynamicAddPageHandler.sendEmptyMessageDelayed(LET_IT_INVISIBLE, 1500L);
                    dynamicAddPageHandler.sendEmptyMessageDelayed(CLEAR_ZOOM_FLAG, 1000L);
                    break;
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

    /**
     * The fade-out animation is attached before the view is hidden, so the view fades rather than
     * disappearing at once. Nothing happens when the full-screen exit view was never created.
     */
    private Runnable hideExitFullScreen = new Runnable() {
        @Override
        public void run() {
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

    private long lastModified;

    private boolean hideInk;

    /**
     * This adds one icon-and-label cell to the grid. The button is square, using the item-width
     * dimension for both sides. The same margin value is used for the padding, for three sides of
     * the button margin and for the label's bottom margin.
     */
    private void addItem(GridLayout grid, int iconRes, int textRes, int id) {
        addItem(grid, iconRes, getResources().getString(textRes), id);
    }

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

    private void addItemYhongyou(List<TextView> list, int textRes, int id) {
        addItemYhongyou(list, getString(textRes), id);
    }

    /**
     * The margins are given in dp and converted to pixels, so the spacing stays the same across
     * screen densities.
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
     * Cancelling the password dialog closes the file. Choosing OK or read-only does nothing here.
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

    private void clearHighLight() {
        performAction(684, null);
    }

    private void findNext(String s) {
        // Only findFlag[1] and findFlag[2] are passed as search options, followed by the search
        // text.
        performAction(70, new Object[]{findFlag[1], findFlag[2], s});
    }

    private void findPrevious(String s) {
        performAction(71, new Object[]{findFlag[1], findFlag[2], s});
    }

    /**
     * The match count is read back through getActionValue(68) after the search has run. It is 0
     * when no value is reported.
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

    private void enterEditView(boolean up) {
        mToolBar.setVisibility(View.VISIBLE);
        // Undo and redo are disabled only on the first entry into edit mode. Later entries keep
        // whatever state the app last reported through actions 34 and 35.
        if (firstEdit) {
            mBtnUndo.setEnabled(false);
            mBtnRedo.setEnabled(false);
            firstEdit = false;
        }
        mBtnUndo.setVisibility(View.VISIBLE);
        mBtnRedo.setVisibility(View.VISIBLE);
        performAction(409, null);
        performAction(410, null);
        // Each app type (1, 2, 0) has its own action for entering edit mode. Any other type sends
        // none.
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
     * The soft keyboard is hidden before the toolbar is removed.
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
        // While a type-2 document is playing, exiting only stops playback. A second exit is needed
        // to close the file.
        if ((mAppType == 2) && mYozoApplication.isPlay()) {
            mYozoApplication.endPlay();
            return;
        }
        CloseFile();
    }

    private void functionDialoPanelPopupg(View view) {
    }

    /**
     * This returns null when the query yields no cursor or no rows. The cursor is always closed,
     * even when getColumnIndexOrThrow throws.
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
        // Document URIs are handled only from KitKat on. Other URIs fall to the scheme checks
        // below.
        boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        Uri contentUri = null;
        if (isKitKat && DocumentsContract.isDocumentUri(context, uri)) {
            if (isExternalStorageDocument(uri)) {
                // The document id has the form "volume:path". Only the primary volume is mapped to
                // the external storage directory; any other volume falls through to null.
                String[] parts = DocumentsContract.getDocumentId(uri).split(":");
                if ("primary".equalsIgnoreCase(parts[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + parts[1];
                }
            } else if (isDownloadsDocument(uri)) {
                // The document id is parsed as a long, so a non-numeric id throws
                // NumberFormatException.
                String documentId = DocumentsContract.getDocumentId(uri);
                return getDataColumn(context,
                        ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                                Long.valueOf(documentId)), null, null);
            } else if (isMediaDocument(uri)) {
                // The media id is split into a type and a row id. The row id is matched against
                // _id in the chosen media table.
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
            if ("content".equalsIgnoreCase(uri.getScheme())) {
                if (isGooglePhotosUri(uri)) {
                    // For this URI, the last path segment is returned as is instead of querying
                    // the resolver.
                    return uri.getLastPathSegment();
                }
                return getDataColumn(context, uri, null, null);
            }
            // A file URI already holds the path, so no lookup is needed.
            if ("file".equalsIgnoreCase(uri.getScheme())) {
                return uri.getPath();
            }
        }
        return null;
    }

}
