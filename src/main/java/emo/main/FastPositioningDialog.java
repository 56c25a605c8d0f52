/*
 * Shows a dialog where the user types a slide or page number and jumps to it in the open
 * presentation or word document. A text watcher checks each edit against the current slide or page
 * count and shows a hint line. OK or Enter calls skipPage, which rejects blank or zero input and
 * otherwise starts ExecThread. ExecThread waits briefly, then its Handler rechecks the count
 * before navigating and dismissing. On rejection the dialog is kept open by clearing Dialog's
 * private mShowing flag through reflection, and any dismissal clears the application's scroll
 * flag.
 */
package emo.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sysafen.browser.BrowserViewInterFace;
import com.syrotro.office.base.R;

import emo.presentation.view.PresentationView;
import app.wp.control.WordProcessor;

import java.lang.reflect.Field;

/**
 * 快速定位对话框
 */
public class FastPositioningDialog implements DialogInterface.OnDismissListener {

	private Context mContext;
	private EditText inputText;
	private TextView mInputDescribe;
	private BrowserViewInterFace wpView;
	private TextView pageNumber;
	
	/**
	 * Target number written by the skipPage method and read later by ExecHandle; it is the only
	 * value passed from the OK click to the delayed check.
	 */
	private int skipPage;

	/**
	 * Validates live input and shows or hides the hint below the field; any exception, such as
	 * non-numeric text, is swallowed and leaves the hint unchanged.
	 */
	private TextWatcher mInputListener = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
			try {
				String input = s.toString();
				if (input != null) {
					input = input.trim();
					if (!input.equals("") && input.equals("-")) {
						// Clearing the text re-enters afterTextChanged with empty input, which
						// hides the hint, so the message must be set after this call to stay
						// visible.
						inputText.setText("");
						mInputDescribe.setText(mContext
								.getString(R.string.z_fast_positioned_input_not_a_number));
						mInputDescribe.setVisibility(View.VISIBLE);
						return;
					}
				}
				if(input != null && input.length() > 0) {
				    if (MainApp.getInstance().getApplicationPane() instanceof PresentationView) {
				    	// Example: with 10 slides, "12" gives 10 < 12 and shows the load-finished
				    	// hint, while "10" falls through and clears it.
				    	int skipPage = Integer.valueOf(input);
				    	PresentationView wpView = (PresentationView) MainApp.getInstance()
                      .getApplicationPane();
				    	if(wpView.getPresentation().getSlideCount() < skipPage) {
				    		mInputDescribe.setText(wpView.getResources()
						      .getString(R.string.z_fast_load_finished));
				    		mInputDescribe.setVisibility(View.VISIBLE);
				    		return;
				    	}
                    } else if (MainApp.getInstance().getApplicationPane() instanceof WordProcessor) {
                    	int skipPage = Integer.valueOf(input);
    				    WordProcessor wpView = (WordProcessor) MainApp.getInstance()
                          .getApplicationPane();
    				    if (wpView.getEWord().getPageCount() < skipPage) {
    					    mInputDescribe.setText(wpView.getView().getResources()
    							.getString(R.string.z_fast_load_finished));
    					    mInputDescribe.setVisibility(View.VISIBLE);
    					    return;
    				    }
                    }
				}
				// Reached for empty input or a number within the count.
				if(mInputDescribe!=null){
					mInputDescribe.setText("");
					mInputDescribe.setVisibility(View.INVISIBLE);
				}
			} catch (Exception e) {
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	};

	public FastPositioningDialog(Context context) {
		mContext = context;
	}
	
	/**
	 * Sets Dialog's private mShowing flag to true so that the next dismiss() really closes the
	 * dialog; an earlier rejected attempt may have left it false.
	 */
	private void reflectHide(AlertDialog dialog) {
		try {
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets mShowing to false. Dialog.dismiss() returns early while the flag is false, so the
	 * dismiss that follows a button click is skipped and the dialog stays open for correction.
	 */
	private void reflectPreventHide(AlertDialog dialog) {
		try {
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Checks the field's text in order: blank, then zero, then valid. Each rejection shows a hint
	 * and keeps the dialog open; a nonzero number starts the delayed page check.
	 */
	private void skipPage(AlertDialog dialog, DialogInterface _dialog) {
		try {

			String input = inputText.getText().toString();
			if (input == null) {
				mInputDescribe.setText(mContext
						.getString(R.string.z_fast_positioned_input_null));
				mInputDescribe.setVisibility(View.VISIBLE);
				reflectPreventHide(dialog);
				return;
			} else if (input.trim().equals("")) {
				mInputDescribe.setText(mContext
						.getString(R.string.z_fast_positioned_input_null));
				mInputDescribe.setVisibility(View.VISIBLE);
				reflectPreventHide(dialog);
				return;
			} else {
				// Parses the text as typed; text that is not an integer throws, and the catch ends
				// the method without touching the dialog's flag.
				skipPage = Integer.valueOf(inputText.getText().toString());
				if (skipPage == 0) {
					mInputDescribe.setText(mContext
							.getString(R.string.z_fast_positioned_input_zero));
					mInputDescribe.setVisibility(View.VISIBLE);
					reflectPreventHide(dialog);
					return;
				} else {
					MainApp.getInstance().hideSoftInput();
					// exec must come before start because run() uses execHandle. exec runs here on
					// the calling thread, so the Handler binds to that thread's looper.
					ExecThread exec = new ExecThread();
					exec.exec(dialog, _dialog);
					exec.start();
				}
			}
		} catch (Exception _e) {
		}
	}
	
	/*
	 * 稍等片刻后判断是否有我们想要的页，如果没有就告诉用户，如果有，再定位到该页。
	 */
	private class ExecThread extends Thread {
		private AlertDialog skipDialog;
		private DialogInterface dialog;
		private ExecHandle execHandle;
		
		public void exec(AlertDialog _skipDialog,DialogInterface _dialog) {
			execHandle = new ExecHandle();
			skipDialog = _skipDialog;
			dialog = _dialog;
		}

		@Override
		public void run() {
			try {
				// The count is checked only after this 200 ms pause, never immediately after the
				// click.
				sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// The empty message only triggers handleMessage on the Handler's thread; it carries no
			// data.
			execHandle.sendMessage(execHandle.obtainMessage());
		}

		private class ExecHandle extends Handler {
			@Override
			public void handleMessage(Message msg) {
				Toast toast = null;
				// Rechecks the count on the Handler's thread. When the target is past the last
				// slide or page, the dialog is kept open and a centred toast is shown instead of
				// navigating.
				if (MainApp.getInstance().getApplicationPane() instanceof PresentationView) {
					if (((PresentationView) MainApp.getInstance()
                      .getApplicationPane()).getPresentation().getSlideCount() < skipPage) {
						reflectPreventHide(skipDialog);
						// 没找到更多的就弹出提示框。
						toast = Toast.makeText(mContext, mContext.getResources()
								.getString(R.string.z_fast_load_finished),
								Toast.LENGTH_SHORT);
				        toast.setGravity(Gravity.CENTER, 0, 0);
				        toast.show();
						return;
					}
                } else if (MainApp.getInstance().getApplicationPane() instanceof WordProcessor) {
				    if (((WordProcessor) MainApp.getInstance().getApplicationPane())
                     .getEWord().getPageCount() < skipPage) {
					    reflectPreventHide(skipDialog);
					    toast = Toast.makeText(mContext, mContext.getResources()
							    .getString(R.string.z_fast_load_finished),
							    Toast.LENGTH_SHORT);
				        toast.setGravity(Gravity.CENTER, 0, 0);
				        toast.show();
					    return;
				    }
                }
				// Success path: navigate first, then restore mShowing so the dismiss takes effect.
				MainApp.getInstance().gotoPage(skipPage);
				reflectHide(skipDialog);
				dialog.dismiss();
				MainApp.getInstance().hideSoftInput();
				super.handleMessage(msg);
			}
		}
		
	}

	public EditText getInputText() {
		return inputText;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
	    // Runs for every dismissal, whether by cancel, success or the back key.
	    MainApp.getInstance().setScrollFlag(false);
	}

	public AlertDialog showPositionedDialog() {
		return showPositionedDialog(null);
	}

	/**
	 * The argument is only stored in wpView. A new view and listeners are built on each call, and
	 * inputText, mInputDescribe and pageNumber are rebound to the newest dialog.
	 */
	public AlertDialog showPositionedDialog(BrowserViewInterFace wordProcessor) {
		this.wpView = wordProcessor;
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext,R.style.alert_custom);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View mView = inflater.inflate(R.layout.z_fast_positioned_dialog_layout,
				null);
		dialogBuilder.setView(mView);
		mInputDescribe = (TextView) mView
				.findViewById(R.id.z_fast_positioned_input_describe);
		inputText = (EditText) mView.findViewById(R.id.z_fast_positioned_input);
		pageNumber = (TextView) mView.findViewById(R.id.page_number);
		inputText.addTextChangedListener(mInputListener);
		AlertDialog skipDialog = dialogBuilder.create();
		skipDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				mContext.getString(R.string.key_cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Restores mShowing in case a failed OK left it false, so Cancel always
						// closes.
						reflectHide(skipDialog);
						dialog.dismiss();
					}
				});

		skipDialog.setButton(DialogInterface.BUTTON_POSITIVE,
				mContext.getString(R.string.key_ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						skipPage(skipDialog, dialog);
					}
				});
		skipDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Only the key code is tested, not the action. Returning false lets the event
				// continue to normal handling.
				if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					skipPage(skipDialog, dialog);
				}
				return false;
			}
		});
		skipDialog.setOnDismissListener(this);
		// Shows the current page number text from MainApp next to the input field.
		pageNumber.setText(MainApp.getInstance().getShowPageNumber());
		skipDialog.show();
		return skipDialog;
	}
}
