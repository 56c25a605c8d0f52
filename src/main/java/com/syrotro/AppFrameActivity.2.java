package com.syrotro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.TextAppearanceSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;
import com.syrotro.net.DownLoadListener;
import com.syrotro.net.DownloadFile;
import com.syrotro.office.IYozoApplication;
import com.syrotro.office.R;
import com.syrotro.pdf.ui.widget.RadioToolButton;
import com.syrotro.pdf.ui.widget.TabView;
import com.syrotro.pdf.ui.widget.ToolRadioGroup;
import com.syrotro.pdf.ui.widget.ViewAnimatorEx;
import com.syrotro.ui.AutoPositionPup;
import com.syrotro.ui.MorePup;
import com.syrotro.ui.control.FunctionPanelCtl;
import com.syrotro.ui.control.IFrameAction;
import com.syrotro.ui.control.SearchCallBack;
import com.syrotro.ui.control.SearchHelper;
import com.syrotro.ui.control.SignAttributeCtl;
import emo.main.SystemConfig;
import emo.main.YozoApplication;

import java.io.File;

public class AppFrameActivity extends AppCompatActivity implements DialogInterface.OnDismissListener, DialogInterface.OnShowListener, View.OnClickListener,
        View.OnTouchListener, IAppActionInterface, IYozoApplication.OpenCallback,
        IYozoApplication.SaveCallback, ToolRadioGroup.OnCheckedChangeListener, com.syrotro.temp.IYozoApplication.AppActionListener, IFrameAction

{

    /**
     * URLSpan with the underline turned off after the default link styling; it is used for the
     * support address in the about dialog.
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

    private boolean isHomeKey;
    private MorePup moreDialog;

    private int view_type = 1;
    private View mTitleBar;

    private YozoApplication mYozoApplication = null;
    private int mAppType = 1;
    private String mTitle = "";

    private boolean isNewFile;

    private AutoPositionPup optionDialog = null;

    private int isNewFileType = -1;
    private int startType = -1;

    private ToolRadioGroup mViewSwitcher;
    private Button mWpRevise;
    private View mWpBarRevise;
    private ViewAnimator mToolbarAni;

    private int reviseStatus = -2;
    private ImageButton mPGPlayer;
    private boolean showReviseButton = false;

    private boolean isOA = true;

    private int usableHeightPortrait;
    private int usableHeightLandscape;

    private boolean isEdit = false;
    private String searchPreString = "";
    View searchGropView;

    /**
     * 根据扩展名判断文件类型
     * 
     * @param name
     * @return
     */
    private int getMSFileType( String name )
    {

        // The extension check is case-insensitive. Returns 2 for Word, 3 for PowerPoint and 1 for
        // spreadsheet or CSV names, and 0 for anything else. A null name throws.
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

        Resources resource = getResources();
        // Maps the type codes of getMSFileType onto the frame type codes used by initActionBar: 2
        // -> 1, 1 -> 0, 3 -> 2.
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
        // For any other type, null is returned and isNewFile and isNewFileType are left as they
        // were.
        return null;
    }

    private String getRealPath( Uri uri )
    {

        // Returns the data column of the first row, or null when the query yields no cursor, no
        // row or no such column. The cursor is closed on every path.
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
        int type = 1;
        // For a new local file the type comes from isNewFileType, which getNewFileInfo sets.
        if ( isLocalNew ) {
            type = isNewFileType;
        }
        else {
            // The extension is the text after the last dot, lowercased. For example,
            // "Report.Final.DOCX" gives "docx", which maps to type 1. A title without a dot, or
            // one ending in a dot (empty extension), gives -1.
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

        // The title is set before the theme, and both calls always run, even for an unknown type
        // of -1.
        setTitleFileName( mTitle );
        setFrameTheme( type );

    }

    private void initToolbar()
    {
        mToolbarAni = (ViewAnimator) findViewById( R.id._phone_application_toolbar );
        // The toolbar starts on child 1.
        mToolbarAni.setDisplayedChild( 1 );
        mPGPlayer = (ImageButton) mToolbarAni.findViewById( R.id.button_ppt_play );
        mPGPlayer.setOnClickListener( AppFrameActivity.this );

        // The title-bar revise view is looked up only when isOA is set, so the visibility check
        // below must tolerate null. mTitleBar must already be set before this method is called.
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

    private boolean isSoftShowing()
    {
        // 获取当前屏幕的高度
        int screenHeight = this.getWindow().getDecorView().getHeight();
        // 获取当前屏幕的有效(留给App显示的区域)高度
        Rect r = new Rect();
        this.getWindow().getDecorView().getWindowVisibleDisplayFrame( r );

        // Multiplying before dividing keeps integer precision: with a decor height of 1800 the
        // limit is 1200, so a visible frame ending at 1000 counts as the keyboard being shown, and
        // one ending at 1700 does not.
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
        SharedPreferences prefs = getSharedPreferences( "usable_height", Context.MODE_PRIVATE );
        // Both heights are 0 until they have been stored in the preferences.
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
        final String filePath = SystemConfig.USER_TEMP_PATH;

        DownLoadListener listener = new DownLoadListener() {

            @Override
            public void onSuccess()
            {

                File file = new File( filePath + "/" + fileName );
                // If the downloaded file is missing or unreadable, nothing is opened and no
                // message is shown.
                if ( file.exists() && file.canRead() ) {
                    // mTitle must be set before initActionBar, which derives the frame type from
                    // the title's extension.
                    mTitle = fileName;
                    initActionBar( false );
                    final String url = file.getAbsolutePath();
                    // This theme call runs after initActionBar, so it replaces the type that
                    // initActionBar picked from the extension.
                    setFrameTheme( 1 );

                    // startType maps onto the open parameter as 2 -> 1 and -1 -> 0; any other
                    // value passes through unchanged.
                    int params = -1;
                    if ( startType == 2 )
                        params = 1;
                    else if ( startType == -1 )
                        params = 0;
                    else
                        params = startType;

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
        RadioToolButton signBtn = (RadioToolButton) mViewSwitcher.findViewById( R.id.title_bar_sign );
        if ( signBtn != null ) {
            // The action runs only while the sign button is checked; it does nothing if the button
            // is not in the switcher.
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
        if ( panelLayout != null ) {
            hideSoftInput();
            performAction( 437, null );
            // Each call creates a new popup and overwrites optionDialog, so only the latest popup
            // is reachable from here.
            optionDialog = new AutoPositionPup( AppFrameActivity.this );

            optionDialog.initView( panelLayout, true );
            optionDialog.setWidth( this.getResources().getDimensionPixelSize( R.dimen.dialog_width ) );
            optionDialog.setHeight( this.getResources().getDimensionPixelSize( R.dimen.dialog_height ) );
            optionDialog.showAtLocation( panelLayout, Gravity.CENTER, 0, 0 );

        }
    }

    private void panelPopup( View panelLayout )
    {
        // Anchors the popup below the object format button.
        panelPopup( panelLayout, R.id.button_object_format );
    }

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

    ViewAnimatorEx animatorSign;
    private AutoPositionPup signDialog = null;

    private void panelPopupSign( int anchor )
    {
        hideSoftInput();
        performAction( 437, null );
        View top = findViewById( anchor );
        // The sign panel and its popup are built once and reused. The application type is applied
        // only on this first build, so later changes to mAppType do not reach it.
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

        // The width is fixed, and the height fills the parent.
        signDialog.showAsDropDownWithSize( top, this.getResources().getDimensionPixelSize( R.dimen.dialog_width ), ViewGroup.LayoutParams.MATCH_PARENT );
    }

    /**
     * 处理toolbar的相应点击事件
     *
     * @param resid
     */
    private void processToolbarClickEvent( int resid )
    {
        // This action runs before every toolbar id is handled, including ids that do nothing else.
        performAction( 409, 0 );
        if ( resid == R.id._phone_searchbar_btn_expand ) {

        }
        else if ( resid == R.id.button_about ) {
            LayoutInflater inflater = LayoutInflater.from( this );
            View aboutView = inflater.inflate( R.layout.dialog_about, null );
            TextView versionText = (TextView) aboutView.findViewById( R.id.dialog_product_version );
            versionText.setText( this.getResources().getString( R.string.product_version ) + this.getVersion() );

            AlertDialog.Builder builder = new AlertDialog.Builder( AppFrameActivity.this );
            builder.setView( aboutView );
            XmlResourceParser parser;
            parser = getResources().getXml( R.color._phone_aboutyozo );
            ColorStateList color = null;
            try {
                color = ColorStateList.createFromXml( getResources(), parser );
            } catch ( Exception e ) {
            }

            int textSize = getResources().getDimensionPixelSize( R.dimen._phone_aboutyozo_front );

            TextView support = (TextView) aboutView.findViewById( R.id._support );
            SpannableStringBuilder supportTxt = new SpannableStringBuilder( "support@app.example" );
            supportTxt.setSpan( new UrlSpanTest( "mailto:support@app.example" ), 0, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
            // The color stays null if the color resource fails to parse, because the exception
            // above is swallowed.
            supportTxt.setSpan( new TextAppearanceSpan( "sans", 0, textSize, color, color ), 0, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
            support.setText( supportTxt );
            support.setMovementMethod( LinkMovementMethod.getInstance() );

            AlertDialog dig = builder.create();
            dig.show();
            // Any open more-menu is dismissed once the about dialog is up.
            if ( moreDialog != null ) {
                moreDialog.dismiss();
            }
            isHomeKey = true;

        }
        else if ( resid == R.id.button_find )// 查找
        {

            if ( moreDialog != null ) {
                moreDialog.dismiss();
            }

            // Opening the search bar hides the title bar and the toolbar; closeClick restores
            // them.
            searchGropView = (View) findViewById( R.id.layout_find_and_replace_id );
            searchGropView.setVisibility( View.VISIBLE );

            mTitleBar.setVisibility( View.INVISIBLE );
            findViewById( R.id._phone_application_toolbar ).setVisibility( View.INVISIBLE );
            new SearchHelper( this, (view_type == 1 ? true : false), new SearchCallBack() {

                @Override
                public void search( final String str )
                {
                    // Empty search terms are ignored and leave searchPreString unchanged.
                    if ( str.length() == 0 )
                        return;
                    switch ( mAppType ) {
                        case 0:
                            findAll( str );
                            break;
                        case 1:
                            // For app type 1, the search also moves to the first match; types 0
                            // and 2 only mark all matches.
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

                @Override
                public void closeClick()
                {
                    mTitleBar.setVisibility( View.VISIBLE );
                    searchGropView.setVisibility( View.GONE );
                    clearHighLight();
                    // Clearing the last term forces a fresh findAll on the next search.
                    searchPreString = "";
                    // The toolbar comes back only when view_type is 2; otherwise it stays gone.
                    if ( view_type == 2 )
                        findViewById( R.id._phone_application_toolbar ).setVisibility( View.VISIBLE );
                    else findViewById( R.id._phone_application_toolbar ).setVisibility( View.GONE );
                    hideSoftInput();
                }

                @Override
                public void nextClick( String title )
                {

                    // findAll is rerun only when the term differs from the last one, so repeated
                    // next, previous or replace calls step through the same result set. The same
                    // rule applies to the handlers below.
                    if ( !searchPreString.equals( title ) ) {
                        findAll( title );
                    }
                    findNext( title );
                    searchPreString = title;
                }

                @Override
                public void replace( String oString, String repString )
                {

                    if ( !searchPreString.equals( oString ) ) {
                        findAll( oString );
                    }
                    replaceNext( oString, repString );
                    searchPreString = oString;
                }

                @Override
                public void replaceAllStr( String oString, String repString )
                {
                    if ( !searchPreString.equals( oString ) ) {
                        findAll( oString );
                    }
                    replaceAll( oString, repString );
                    searchPreString = oString;

                }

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

            // Each click flips isEdit and sends the matching action for the new state.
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
            performAction( 480, 0 );
            // This reads the revise state after toggling it, so the label shows the action now
            // available. A reviseStatus above 1 selects the hide/display labels; otherwise the
            // quit/enter labels are used.
            boolean showRevise = (Boolean) getActionValue( 479 );
            if ( reviseStatus > 1 )
                mWpRevise.setText( showRevise ? getResources().getString( R.string.a0000_revise_hide ) : getResources().getString( R.string.a0000_revise_display ) );
            else mWpRevise.setText( showRevise ? getResources().getString( R.string.a0000_revise_quit ) : getResources().getString( R.string.a0000_revise_enter ) );
        }
        else if ( resid == R.id.title_bar_revise ) {
            performAction( 480, 0 );
            boolean showRevise = (Boolean) getActionValue( 479 );
            // The title-bar revise button always uses the hide/display labels, whatever
            // reviseStatus is.
            TextView txt = (TextView) mTitleBar.findViewById( R.id.title_bar_revise_text );
            txt.setText( showRevise ? getResources().getString( R.string.a0000_revise_hide ) : getResources().getString( R.string.a0000_revise_display ) );
        }

        else if ( resid == R.id.toolbar_btn_undo ) {
            performAction( 34, 0 );
        }
        else if ( resid == R.id.toolbar_btn_redo ) {
            performAction( 35, 0 );
        }

    }

}
