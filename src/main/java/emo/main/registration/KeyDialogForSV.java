/*
 * Shows a dialog that asks for a registration key, checks it offline, confirms it with a web
 * service and stores it in a private file. A key passes the offline test when BToA maps its 12
 * capital letters to a string whose first five letters equal SystemConfig.verification. Pressing
 * OK with a valid key dismisses the dialog and starts WebCheckTask, which runs webCheck on a
 * background thread while the progress dialog mDlgWait is shown. Depending on the result code, the
 * task writes the key to the registration file and reports success, or shows an error whose OK
 * button exits the process. checkIsRegist reads the same file back and repeats only the offline
 * test.
 */
package emo.main.registration;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.syrotro.office.base.R;

import emo.main.SystemConfig;
import emo.main.YozoApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class KeyDialogForSV extends Dialog implements android.view.View.OnClickListener{
	
	private EditText text1;
	private Button okBtn, cancelBtn;
	/**
	 * Used for resources, preferences and dialogs, and also read by webCheck on the background
	 * thread.
	 */
	private Context context;

	private String activecode;
	private String error;
	/**
	 * Indeterminate spinner built in the constructor and shown while a WebCheckTask runs.
	 */
	private Dialog mDlgWait;
	private String sucess;

	/**
	 * Runs the online key check off the UI thread; the result code decides which message appears
	 * and whether the key is saved.
	 */
	public class WebCheckTask extends AsyncTask<Void, Void, Integer> 
	implements DialogInterface.OnCancelListener{

		private String mCDKEY;
		/**
		 * True when the check was started from the OK button; only then does a success code save
		 * the key and show the success message.
		 */
		private boolean mFirstCheck;
		/**
		 * Set by showMsg so that cancelling the message dialog exits the process exactly as its OK
		 * button would.
		 */
		private boolean mExit = false;

		public WebCheckTask(String cdkey, boolean first) {
			mCDKEY = cdkey;
			mFirstCheck = first;
		}

		protected Integer doInBackground(Void... params) {
			return webCheck(mCDKEY);
		}

		/**
		 * Runs on the UI thread after the check. Network, JSON and never-checked errors share one
		 * message, and not-sold and not-found share another. USED_NUM saves the key and keeps the
		 * process running, as success does. Codes not listed show nothing.
		 */
		protected void onPostExecute(Integer result) {
			if (mDlgWait.isShowing()) {
				mDlgWait.hide();
				mDlgWait.dismiss();
			}

			switch (result)
			{
			case MatchObject.CHECK_SUCCESS:
				if (mFirstCheck) {
					writeToFile(mCDKEY);
					showMsg(context.getResources().getString(R.string.a0000_sucess), false);
				}
				break;
			case MatchObject.CHECK_ERROR_NETWORK:
			case MatchObject.CHECK_ERROR_JSON:
			case MatchObject.CHECK_ERROR_NEVERCHECK:
				showMsg(context.getResources().getString(R.string.a0000_cdkey_check_weberror), true);
				break;
			case MatchObject.CHECK_ERROR_NOT_SOLD:
			case MatchObject.CHECK_ERROR_NOT:
				showMsg(context.getResources().getString(R.string.a0000_cdkey_check_notsold), true);
				break;
			case MatchObject.CHECK_ERROR_CANCEL:
				showMsg(context.getResources().getString(R.string.a0000_cdkey_check_cancel), true);
				break;
			case MatchObject.CHECK_ERROR_USED:
				showMsg(context.getResources().getString(R.string.a0000_cdkey_check_used), true);
				break;
			case MatchObject.CHECK_ERROR_USED_NUM:
				writeToFile(mCDKEY);
				showMsg(context.getResources().getString(R.string.a0000_cdkey_check_used_num), false);
				break;
			case MatchObject.CHECK_ERROR_NOWEB:
				showMsg(context.getResources().getString(R.string.a0000_cdkey_check_noweb), true);
				break;
			case MatchObject.CHECK_ERROR_BUSY:
				showMsg(context.getResources().getString(R.string.a0000_cdkey_check_busy), true);
				break;
				default:
					break;
			}
		}

		public void onCancel(DialogInterface dialog) {
			if ( mExit ) {
				System.exit(0);
			}
		}

		protected void onPreExecute() {
			if (mDlgWait != null) {
				mDlgWait.show();
			}
		}

		/**
		 * exit is stored in mExit for onCancel and captured as a final local for the button, so
		 * the process ends whether the dialog is confirmed or cancelled.
		 */
		private void showMsg(String msg, final boolean exit) {
			mExit = exit;
			android.app.AlertDialog dlg = new AlertDialog.Builder(context).setMessage(msg)
					.setPositiveButton(context.getResources().getString(R.string.a0000_ok), 
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (exit) {
								System.exit(0);
							}
						}
					}).create();
			dlg.setOnCancelListener(this);
			dlg.show();
		}

	}

	/**
	 * The wait dialog is cancelable with no cancel listener, so the user can close the spinner
	 * while the task keeps running.
	 */
	public KeyDialogForSV(Context context) {
		super(context);
		this.context = context;
		
		mDlgWait = new Dialog(context);
		mDlgWait.setCancelable(true);
		mDlgWait.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ProgressBar bar = new ProgressBar(context);
		bar.setIndeterminate(true);
		mDlgWait.setContentView(bar);
	}
	
	/**
	 * Returns true only when every char lies between 'A' and 'Z'; null gives false.
	 */
	private static boolean isAllBigLetter(String in) {

		if (in == null)
			return false;

		for (int i = 0; i < in.length(); i++) {
			if (in.charAt(i) < 'A' || in.charAt(i) > 'Z')
				return false;
		}
		return true;
	}
	
	/**
	 * Maps a 12-letter uppercase key to another 12-letter uppercase string, and returns an empty
	 * string for any other input. It interleaves the letters, shifts each one by an offset from
	 * the first table, derives a constant from slots 5 to 11 to shift the first five again, then
	 * shifts all twelve by the second table.
	 */
	public static String BToA(String original)
	{

	    if (original == null || original.length() != 12 || !isAllBigLetter(original))
	        return "";

	    // trans (string) to (char[])

	    char[] letters = original.toCharArray();

	    char[] Tletters = new char[12];
	    // even positions go to the first half, odd positions to the second half

	    for (int i = 0; i < 12; i++)
	    {
	        // Even indexes fill slots 0 to 5 and odd indexes fill slots 6 to 11; for example,
	        // input index 3 lands in slot 7.
	        if (i % 2 == 0)
	            Tletters[i / 2 + 0] = letters[i];
	        else
	            Tletters[i / 2 + 6] = letters[i];
	    }

	    int fuck[] = { -12, -21, -3, -4, 51, 68, 70, 811, -900, -10, 151, 102 };

	    for (int i = 0; i < 12; i++)
	    {
	        // Java's % keeps the sign of the dividend, so temp starts in -25..25. The loop then
	        // adds or subtracts 26 until the letter plus temp stays within 'A' (65) to 'Z' (90),
	        // which wraps the shift around the alphabet. Example: 'Y' (89) with temp 5 exceeds
	        // 90-89=1, so temp becomes -21 and the letter becomes 'D' (68).
	        int temp = (-fuck[i]) % 26;
	        while (temp < 65 - Tletters[i] || temp > 90 - Tletters[i])
	        {
	            if (temp < 0)
	                temp += 26;
	            else
	                temp -= 26;
	        }
	        Tletters[i] += temp;
	    }

	    // get the Constant(C)
	    int C = 0;

	    // C sums, for slots 5 to 9, the square of each letter plus its product with the next
	    // letter minus its product with the letter two ahead. Slots 10 and 11 pair instead with
	    // slots 5 and 8. With letters at most 90, the total stays far inside int range.
	    for (int i = 5; i < 12; i++)
	    {
	        if (i < 10)
	            C = C + Tletters[i] * Tletters[i] + Tletters[i] * Tletters[i + 1]
	                    - Tletters[i] * Tletters[i + 2];
	        else
	            C = C + Tletters[i] * Tletters[i] + Tletters[5] * Tletters[i]
	                    - Tletters[8] * Tletters[i];
	    }

	    // shift the first five letters using the Constant(C)
	    for (int i = 0; i < 5; i++)
	    {
	        // Unary minus applies before %, so this is (-(slot i+5 + C - slot i+6)) % 26, which
	        // again lies in -25..25 before the same wrap loop.
	        int temp = -(Tletters[i + 5] + C - Tletters[i + 6]) % 26;
	        while (temp < 65 - Tletters[i] || temp > 90 - Tletters[i])
	        {
	            if (temp < 0)
	                temp += 26;
	            else
	                temp -= 26;
	        }
	        Tletters[i] += temp;
	    }
	    int[] fuck1 = { 10, -5, -35, 40, -15, -86, 77, 800, -9, 10, 111, -812 };

	    // apply the second offset table to all twelve letters
	    for (int i = 0; i < 12; i++)
	    {
	        int temp = (-fuck1[i]) % 26;
	        while (temp < 65 - Tletters[i] || temp > 90 - Tletters[i])
	        {
	            if (temp < 0)
	                temp += 26;
	            else
	                temp -= 26;
	        }
	        Tletters[i] += temp;
	    }

	    String result = String.valueOf(Tletters);
	    return result;

	}
	
	/**
	 * Keeps the first five letters of BToA's output; a rejected key gives a result of length 0,
	 * which is returned as is.
	 */
	public static String enrolNum2Vertification1(String cdkey) {
		String decrypt = BToA(cdkey);
		if (decrypt != null && decrypt.length() == 12) {
			decrypt = decrypt.substring(0, 5);
		}
		return decrypt;
	}
	
	public static boolean isValid(String activecode) {		
		String enKey1 = enrolNum2Vertification1(activecode);

		if (enKey1 == null || enKey1 == "")
			return false;

		if (enKey1.equals(SystemConfig.verification)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Runs on the background thread. When online, it asks MatchObject and, on success, stores the
	 * current time as check_time in the .yozo_limit preferences; commit blocks, which is
	 * acceptable off the UI thread. When offline, it returns NEVERCHECK if no time was ever stored
	 * (the default 0) and NOWEB otherwise.
	 */
	private int webCheck(String cdkey) {
		if (isNetworkAvailable(context)) {
			MatchObject match = new MatchObject();
			int mode = match.SerialMatch(cdkey, getUniqueIdentifier(),
					SystemConfig.verification);
			if (mode == MatchObject.CHECK_SUCCESS) {
				long time = System.currentTimeMillis();
				SharedPreferences prefs = context.getSharedPreferences(".yozo_limit", 0);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putLong("check_time", time);
				editor.commit();
			}
			return mode;
		} else {
			SharedPreferences prefs = context.getSharedPreferences(".yozo_limit", 0);
			long time = prefs.getLong("check_time", 0);
			if (0 == Long.valueOf(time)) {
				return MatchObject.CHECK_ERROR_NEVERCHECK;
			} else {
				return MatchObject.CHECK_ERROR_NOWEB;
			}
		}
	}

	/**
	 * Reads the first line of .yozosoft1.eit in the app's files directory and returns true only if
	 * that line passes isValid. A missing file, a read error or any other exception gives false.
	 */
	public boolean checkIsRegist()
	{
		try {
			if (context != null && context.getFilesDir() != null) {
				String dir = context.getFilesDir().getAbsolutePath();
				String filePath = dir + "/.yozosoft1.eit";
				File file = new File(filePath);

				if (file.exists()) {
					RandomAccessFile raf;
					try
					{
						raf = new RandomAccessFile(file, "r");
						String cdkey = raf.readLine();
						raf.close();
						if (isValid(cdkey))
						{
							return true;
						}
					}
					catch (FileNotFoundException e0)
					{
						e0.printStackTrace();
					}
					catch (IOException e) 
					{
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
		}
		return false;
	}
	
	/**
	 * 写注册文件
	 * @param cdkey
	 */
	public static void writeToFile(String cdkey) {
		// Uses the singleton's context rather than this dialog's, so init must have supplied one.
		// The old file is deleted first because "rw" mode does not truncate, so a shorter key
		// would otherwise leave trailing bytes. writeBytes keeps only the low byte of each char,
		// which holds A-Z intact. Any failure makes the method return silently.
		try {
			Context context = YozoApplication.getInstance().getContext();
			String dir = context.getFilesDir().getAbsolutePath();
			String filePath = dir + "/.yozosoft1.eit";
			File file = new File(filePath);
			if (file.exists()) {
				file.delete();
			}
			RandomAccessFile raf;
			try {
				raf = new RandomAccessFile(file, "rw");
				raf.writeBytes(cdkey);
				raf.close();
			}
			catch (IOException e0) {
			}
		} catch (Exception e) {
		}
	}
	
	
	/**
	 * Builds the UUID string sent as the code parameter. With NEW_REGISTRATION_FLAG, the device ID
	 * hash and the Build.SERIAL hash form its two halves. Otherwise the Android ID hash is the
	 * high half, and the low half combines the device ID hash shifted into the upper 32 bits with
	 * the SIM serial hash. Concatenation turns a null identifier into the text null before
	 * hashing.
	 */
	public String getUniqueIdentifier() {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		String tmDevice = "" + tm.getDeviceId();
		String tmSerial = "" + tm.getSimSerialNumber();
		String androidId = "" + Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		if (SystemConfig.NEW_REGISTRATION_FLAG) {
			UUID deviceUuid = new UUID(tmDevice.hashCode(),
					((long) Build.SERIAL.hashCode()));
			return deviceUuid.toString();
		} else {
			UUID deviceUuid = new UUID(androidId.hashCode(),
					((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
			return deviceUuid.toString();
		}
	}
	
	/**
	 * Checks mobile, Wi-Fi, mobile DUN and WiMAX in turn and returns true on the first one found
	 * CONNECTED; returns false if none is, or if the service is unavailable.
	 */
	public boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (cm == null) {
			return false;
		} else {

			NetworkInfo gprs = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (gprs != null && gprs.getState() == NetworkInfo.State.CONNECTED) {
				return true;
			}

			NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED) {
				return true;
			}

			NetworkInfo dun = cm
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_DUN);
			if (dun != null
					&& dun.getState() == NetworkInfo.State.CONNECTED) {
				return true;
			}

			NetworkInfo wimax = cm.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
			if (wimax != null && wimax.getState() == NetworkInfo.State.CONNECTED)
				return true;
		}

		return false;
	}
	
	@Override
	public void onClick(View v) {
		// An offline-invalid key shows an error and leaves this dialog open for another try. A
		// valid one closes the dialog and starts the web check as a first check, so a successful
		// result is saved.
		if (v == okBtn)
		{
			this.activecode = text1.getText().toString();
			if (!isValid(activecode)) {
				error = context.getResources().getString(R.string.a0000_error)
						+ "   " + "";
				new AlertDialog.Builder(context).setMessage(error)
						.setPositiveButton(context.getResources().getString(R.string.a0000_ok), 
								null).create().show();
			} else {
				dismiss();
				new WebCheckTask(activecode, true).execute();
			}
		}
		else if (v == cancelBtn )
		{
			// Cancel ends the whole process, not just the dialog.
			dismiss();
			System.exit(0);
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置标题
		this.setTitle(R.string.a0000_input_key_title);

		setContentView(R.layout.a0000_input_key_sv);
		okBtn = (Button)findViewById(R.id.a0000_ok);
		cancelBtn = (Button)findViewById(R.id.a0000_cancel);
		
		text1 = (EditText) findViewById(R.id.a0000_edittext1);
		okBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			//监听返回键
			dismiss();
            System.exit(0);
		}
		return super.onKeyDown(keyCode, event);
	}

	
}
