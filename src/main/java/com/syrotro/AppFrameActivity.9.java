package com.syrotro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.syrotro.net.UploadFile;
import com.syrotro.net.UploadListener;
import com.syrotro.office.IYozoApplication;
import com.syrotro.office.R;
import com.syrotro.pdf.ui.widget.CompoundToolButton;
import com.syrotro.pdf.ui.widget.ToolButton;
import com.syrotro.pdf.ui.widget.ToolRadioGroup;
import com.syrotro.ui.control.IFrameAction;
import emo.main.MainApp;
import emo.main.YozoApplication;

import java.io.File;

public class AppFrameActivity extends AppCompatActivity implements DialogInterface.OnDismissListener, DialogInterface.OnShowListener, View.OnClickListener, View.OnTouchListener, IAppActionInterface, IYozoApplication.OpenCallback, IYozoApplication.SaveCallback
		, ToolRadioGroup.OnCheckedChangeListener, com.syrotro.temp.IYozoApplication.AppActionListener, IFrameAction {
	public void uploadFile() {

		// Upload only runs for a non-default start type with an upload URL longer than 10
		// characters and a live application; any other case falls through to the plain exit below.
		if (startType != 0 && uploadURL_OA != null && uploadURL_OA.length() > 10 && mYozoApplication != null) {

			// The path taken at open time is kept; the application's current path is read only
			// when none was recorded.
			openFilePath = (openFilePath == null ? mYozoApplication.getFilePath() : openFilePath);

			boolean isModify = false;
			File newFile = new File(openFilePath);
			// The file counts as unchanged only when both its absolute path and its modification
			// time still match those recorded at open; a rename or a save forces an upload.
			if (newFile.getAbsolutePath().equals(firstFileName) && newFile.lastModified() == lastModified) {
				isModify = false;
			} else {
				isModify = true;
			}

			if (isModify) {
				// A modified path that no longer exists on disk skips the upload and exits as if
				// nothing changed.
				if (newFile.exists()) {
					// The instance is kept in a field so the retry button in onFailure can call
					// doUpload again on the same upload.
					upload = new UploadFile(this, new UploadListener(){

						@Override
						public void onSuccess() {
							// 283: exit the application
							mYozoApplication.performActionEvent(283, null);
							finish();
						}

						@Override
						public void onFailure(int errorCode, String error) {
							// On failure the user either retries the same upload or exits without
							// uploading; the dialog has no cancel button.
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
					// Returning here leaves exit to the listener callbacks; falling through would
					// finish the activity before the upload completes.
					return;
				}
			}

		}



		mYozoApplication.performActionEvent(283, null);
		// Return data is set only for files whose path ends in ".ofd", compared
		// case-insensitively, and only on the non-upload exit path.
		if (!TextUtils.isEmpty(getFilePath())) {
			if (getFilePath().toLowerCase().endsWith(".ofd")) {
				setReturnData();
			}
		}
		finish();
	}

	/**
	 * Wires the find and replace bar. The constructor looks up views with findViewById, so it must
	 * be built after the activity's layout is set.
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
		 * Any edit to the search text hides the previous/next buttons and greys the replace entry,
		 * so results of an earlier search cannot be stepped through or replaced.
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
		 * Both focusable flags are set before requestFocus, which a view that is not focusable
		 * would ignore.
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
		 * Resets the bar to find-only mode. Replace stays unclickable and grey until a search
		 * finds matches.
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
			// This field belongs to the outer activity; the replace toggle and replace mode change
			// its visibility.
			findSelectionLayout=(LinearLayout)findViewById(R.id.eben_find_selection_toolbar_layout);

			replaceButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					MainApp.getInstance();
					String findText = mSearchEdit.getText().toString();
					String replaceText = replaceET.getText().toString();
					replaceNext(findText, replaceText);

				}
			});
			replaceAllButtton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					MainApp.getInstance();
					hideSoftInput();
					final String findText1 = mSearchEdit.getText().toString();
					final String replaceText1 = replaceET.getText().toString();
					String msg1 = getResources().getString(R.string._phone_replace_msg1);
					String msg2 = getResources().getString(R.string._phone_replace_msg2);
					// Replace all asks for confirmation first, quoting the find and replace
					// strings in the message; the strings are captured when the button is pressed,
					// not when the dialog is confirmed.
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

			// findFlag[1] mirrors the case-sensitive box and findFlag[2] the whole-word box;
			// onSearch reads these slots.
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
			// Switching to replace mode hides every find control, including the app back button;
			// replace_back restores them through initFindData.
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

			replace_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					initFindData();
					mImageAppBack.setVisibility(View.VISIBLE);
				}

			});

			mSearchEdit.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View arg0, int arg1, KeyEvent keyEvent) {

					// Returning false leaves the key event unconsumed, so other handlers still see
					// Enter after the search starts.
					if(keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
						onSearch();
					}
					return false;
				}
			});

		}
		/**
		 * The search runs only for non-empty text, after the soft keyboard is hidden.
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

			// Each frame type reports its match count differently: types 0 and 1 use the findAll
			// return value, type 2 reads the count back from action 68. Only type 1 then moves to
			// the first match.
			switch (mAppType) {
				case 0:
					int counts = findAll(text);

					if (counts != 0) {
						preNextLayout.setVisibility(View.VISIBLE);
						// Replace is enabled only when matches exist and view_type is 2; with
						// matches in any other view type, replace keeps its previous state.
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

	/**
	 * A link span drawn without an underline; everything else comes from URLSpan.
	 */
	class UrlSpanTest extends URLSpan {
		public UrlSpanTest(String url) {
			super(url);
		}
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false);
		}

	}

	private int view_type = 1;
	private RelativeLayout titlebar_layout;
	private LinearLayout findSelectionLayout;

	private AppFrameActivity instance = null;


	private YozoApplication mYozoApplication = null;
	private int mAppType = 1;
	private RelativeLayout findLayout;
	private EditText mSearchEdit;

	private ImageView mImageAppBack;
	/**
	 * Three search flags; slots 1 and 2 are set by the check boxes, and slot 0 is never written in
	 * this class.
	 */
	boolean findFlag[] = {false,false,false};




	private int startType = -1;




	/**
	 * lastModified and firstFileName must be recorded when the file is opened; uploadFile compares
	 * against them to decide whether the document changed.
	 */
	private long lastModified;
	private String firstFileName;
	private String openFilePath;
	private UploadFile upload;
	private String uploadURL_OA = null;
	private String documentFrom = null;
	private String xPara = null;
	private String xToken = null;

}
