package com.syrotro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.syrotro.office.IYozoApplication;
import com.syrotro.office.R;
import com.syrotro.pdf.ui.widget.FontSizeDialog;
import com.syrotro.pdf.ui.widget.ToolRadioGroup;
import com.syrotro.pdf.ui.widget.WidgetUtil;
import com.syrotro.ui.control.IFrameAction;
import emo.main.FileHelper;
import emo.main.SystemConfig;
import emo.main.YozoApplication;

import java.io.File;

public class AppFrameActivity extends AppCompatActivity implements DialogInterface.OnDismissListener,
		DialogInterface.OnShowListener, View.OnClickListener, View.OnTouchListener, IAppActionInterface,
		IYozoApplication.OpenCallback, IYozoApplication.SaveCallback, ToolRadioGroup.OnCheckedChangeListener,
		com.syrotro.temp.IYozoApplication.AppActionListener, IFrameAction {
	private RelativeLayout findLayout;
	private LinearLayout findSelectionLayout;
	private FindandReplaceHelper findandrepalceHelper;
	private int view_type = 1;
	private String openFilePath;// 文件路径
	private String firstFileName;// 打开时的文件名
	private AppFrameActivity instance;// 当前的FrameActivity
	private long lastModified;// 文件最后修改时间

	private int usableHeightPortrait, usableHeightLandscape;

	private View mTitleBar;// 标题栏

	private ImageView mImageAppBack;

	private RelativeLayout titlebar_layout;

	View searchGropView;

	private ToolRadioGroup mViewSwitcher;

	private View mSave;

	private YozoApplication mYozoApplication = null;

	private int mAppType = 1;

	private int startType = -1;

	private boolean canWrite = true;// 是否可编辑

	private boolean isNewFile; //是否新建文件

	private boolean isOA = true;

	private String downloadURL_OA = null;

	private String uploadURL_OA = null;

	private String resave_pdf_path = null;//本次要保存的全路径

	private boolean isNeedResavePdf = false;

	private boolean isNeedResaveClose = false;

	private String file_path_real = "";

	private String searchPreString = "";


	/***
	 *文件保存--提醒保存
	 */
	public void CloseFile() {
		final String current_save_path;
		current_save_path = mYozoApplication.getFilePath();
		// A path of two characters or fewer is treated as unusable, so openFilePath keeps its
		// earlier value.
		if (current_save_path != null && current_save_path.length() > 2) {
			openFilePath = current_save_path;
		}
		packIsf();
		// The save prompt is skipped when startType is 0 or the engine reports nothing to save.
		// The else branch then hides panels and uploads straight away.
		if(startType != 0 && mYozoApplication.needAlertSave()) {
			String filePath = mYozoApplication.getFilePath();

			// For a file under the temp directory only the bare file name is kept. The next line
			// strips to the last separator anyway, so the message always shows a name without
			// directories.
			if(filePath.indexOf(FileHelper.getTempFilePath()) != -1){
				filePath = filePath.substring(filePath.lastIndexOf(File.separator) + 1);
			}

			filePath = getString(R.string.a0000_w60231_1) + filePath.substring(filePath.lastIndexOf(File.separator) + 1) + getString(R.string.a0000_w60231_2);
			new AlertDialog.Builder(this).setTitle(getString(R.string.a0000_dialog_hint)).setMessage(filePath)
					.setPositiveButton(getString(R.string.a0000_save),
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// When a PDF resave path is set and the app type is 1 or 2, saveFile
							// is called with false, the resave flag is raised and the close flag
							// is cleared. Every other case saves with true and clears the resave
							// flag.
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
							// Choosing not to save still uploads, the same as the no-prompt path.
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
		// getIdentifier returns 0 when the dimension does not exist, and then nothing is added.
		// For example, 1800 px usable with a 72 px status bar gives 1872.
		final int statusBarId = getResources().getIdentifier("status_bar_height", "dimen", "android");//状态栏高度
		int statusBarHeight = 0;
		if (statusBarId > 0) {
			statusBarHeight = getResources().getDimensionPixelSize(statusBarId);
		}
		return usableHeightNow + statusBarHeight;
	}

	@Override
	public void appViewCreated(int width, int height) {
		// File name and modification time are captured once at view creation, from the engine's
		// current path.
		openFilePath = mYozoApplication.getFilePath();
		File firstFile = new File(openFilePath);
		firstFileName = firstFile.getAbsolutePath();
		lastModified = firstFile.lastModified();
		// startType picks the starting tab and hides the tabs that must not be offered.
		switch (startType) {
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
			case 1:
				// OFD files open in read mode, all others in edit mode.
				if (!file_path_real.toLowerCase().endsWith(".ofd")){
					mViewSwitcher.check(R.id.title_bar_edit);
				} else {
					mViewSwitcher.check(R.id.title_bar_read);
				}
				break;
			case 2:
				mViewSwitcher.check(R.id.title_bar_sign);
				mViewSwitcher.findViewById(R.id.title_bar_read).setVisibility(View.GONE);
				break;
			case 3:
				mViewSwitcher.check(R.id.title_bar_sign);
				mViewSwitcher.findViewById(R.id.title_bar_edit).setVisibility(View.GONE);
				break;
			case 4:
				// For an ".opd" file in mode 4 the switcher is left unchanged and every tab stays
				// visible. For other files all three tabs are hidden after edit is checked.
				if (file_path_real.toLowerCase().endsWith(".opd")) {
					break;
				}
				mViewSwitcher.check(R.id.title_bar_edit);
				mViewSwitcher.findViewById(R.id.title_bar_read).setVisibility(View.GONE);
				mViewSwitcher.findViewById(R.id.title_bar_edit).setVisibility(View.GONE);
				mViewSwitcher.findViewById(R.id.title_bar_sign).setVisibility(View.GONE);
				break;
			case 5:
				mViewSwitcher.check(R.id.title_bar_read);
				mViewSwitcher.findViewById(R.id.title_bar_edit).setVisibility(View.GONE);
				break;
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
		// A read-only document never shows the sign tab, whatever startType set.
		if (!canWrite && mViewSwitcher.findViewById(R.id.title_bar_sign) != null) {
			mViewSwitcher.findViewById(R.id.title_bar_sign).setVisibility(View.GONE);
		}
	}

	@Override
	public void createBitmap(Bitmap bitmap) {
	}

	@Override
	public void closeFile() {
		setReturnData();
		// Return data is set before finish so it reaches the caller.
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
		// For OA files, a download URL longer than one character lets the save go ahead without
		// any extension check.
		if (isOA) {
			if (null != downloadURL_OA && downloadURL_OA.length() > 1)
				return true;
		}
		// The path is lowercased, so ".DOCX" matches ".docx". When the extension does not belong
		// to the current app type (1, 0, 2 or 38), the save dialog opens and the method returns
		// false. Any other app type always returns true.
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
		// Same as gotoPage and forwards the page number to the engine as is.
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
		// Returns null until instance and its engine are set.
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
		// Request 1 and request 420 both resolve the returned Uri to a path. They hand it to the
		// engine under different action codes, and only if the file exists.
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
		// Codes outside 423 to 428 yield null.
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
		// Back closes the search bar first, then the find/replace layout, and exits the app only
		// when neither is showing. Each close also clears highlights and the input field or search
		// text, so a stale query does not return.
		if (searchGropView != null && searchGropView.isShown()) {
			mTitleBar.setVisibility(View.VISIBLE);
			searchGropView.setVisibility(View.GONE);
			clearHighLight();
			// The application toolbar is shown again only when view_type is 2.
			if (view_type == 2) {
				findViewById(R.id._phone_application_toolbar).setVisibility(View.VISIBLE);
			}
			searchPreString = "";
			hideSoftInput();
		} else if (findLayout != null && findLayout.isShown()) {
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
			hideSoftInput();
			exitApp();
		}
	}

	public void TitleRename(String filenamelater) {
		// A null or empty name leaves the title unchanged.
		if (null != filenamelater && filenamelater.length() > 0) {
			setTitleFileName(filenamelater);
		}
	}

	@Override
	public Object getActionValue(int action) {
		return mYozoApplication.getActionValue(action);
	}

	protected int getAppBottomOffset() {
		int offset = 0;
		// Only app type 0 reserves space for its bottom frame. Before layout the height reads 0,
		// and every other type always returns 0.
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
		// Returns whichever stored height matches the current orientation. Both fields stay 0
		// until they are assigned.
		return isPortrait() ? usableHeightPortrait : usableHeightLandscape;
	}

	@Override
	public Resources getResources() {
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
		String fontSize = FontSizeDialog.getFontSizeText(size);
		// These are exact float comparisons. They match because every listed size is exactly
		// representable (for example 10.5 or 7.5). A computed value such as 10.499 falls through
		// to the numeric text from FontSizeDialog.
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

}
