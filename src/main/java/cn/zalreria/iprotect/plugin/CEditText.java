/*
 * A masked password field whose input is held by a CKbdJniLib object (ckbd); the view itself only
 * shows one mask string per stored character, using the length it reads from ckbd. initialize must
 * run first: most public methods check the initial flag and return nothing, null, false, 0 or -1
 * until it is set, and the few that skip the check need ckbd to exist. A tap or openCKbd starts
 * CKbdActivity with the Bundle from createKbdAttrSet and registers a receiver on CET_RECEIVED plus
 * "_" plus the handle. Broadcasts on that action repaint the mask, unregister the receiver, or
 * open the system keyboard. onDestroy unregisters the receiver and destroys ckbd.
 */
package cn.zalreria.iprotect.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class CEditText extends EditText {
	/**
	 * Action prefix that closeCKbd broadcasts on, with "_" and the keyboard handle appended.
	 */
	private String CKBD_RECEIVED = "CKBD.ACTION_EDIT.HANDLE";
	/**
	 * Action prefix this view listens on; the handle suffix means each field only matches
	 * broadcasts carrying its own handle in the action.
	 */
	private String CET_RECEIVED  = "CET.ACTION_EDIT.HANDLE";
	/**
	 * Non-null only while registered, so onStartActivity and onCloseActivity use it to avoid
	 * registering twice or unregistering a receiver that is not there.
	 */
	private CEditTextReceiver infoReceiver = null;
	
	private CKbdJniLib ckbd = null;
	private String cEditTextName = null;
	private String maskStr = "*";
	private int textColor = Color.BLACK;
	private boolean vibrator = false;
	/**
	 * Set by initialize and cleared by onDestroy; it gates most public methods.
	 */
	private boolean initial = false;
	
	private short softkbdView = CEditTextAttrSet.SOFT_KBD_QWERTY;
	private short softkbdType = CEditTextAttrSet.SOFT_KBD_QWERTY_ALPHA_LOWER;
	private boolean clearWhenOpenKbd = true;
	private Context cETContext = null;
	private short finishMode = CEditTextAttrSet.SOFT_KBD_FINISH_MODE_CLOSE;
	
	public CEditText(Context context) {
		super(context);
		cETContext = context;
	}

	public CEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		cETContext = context;
	}
	
	public CEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		cETContext = context;
	}
	
	/**
	 *  禁止手机软键盘弹出
	 */
	private void hideSystemInput() {
		// Setting TYPE_NULL while the touch is handled keeps the system input method from opening
		// on a tap, and restoring inType afterwards keeps the caret and text behaving as before;
		// returning true consumes the event.
		setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int inType = getInputType();
				setInputType(InputType.TYPE_NULL);
				onTouchEvent(event);
				setInputType(inType);
				return true;
			}
		});
	}
	
	/** 
	 * 初始化CEditText
	 */
	public boolean initialize(CEditTextAttrSet attrSet) {
		if(attrSet == null) {
			return false;
		}
		
		// A repeat call reports success but ignores the new attrSet until onDestroy clears the
		// flag.
		if(initial) {
			return true;
		}
		
		ckbd = new CKbdJniLib(attrSet.name);
		setSingleLine();
		setTextColor(attrSet.textColor);
		// With alpha/number switching, an upper-case start type becomes SOFT_KBD_QWERTY_SYMBOL_1;
		// this writes into the caller's attrSet, and the softkbdType copy below picks up the new
		// value.
		if(attrSet.switchMode == CEditTextAttrSet.SOFT_KBD_SWITCH_BETWEEN_ALPHA_NUMBER &&
		   attrSet.softkbdType == CEditTextAttrSet.SOFT_KBD_QWERTY_ALPHA_UPPER) {
			attrSet.softkbdType = CEditTextAttrSet.SOFT_KBD_QWERTY_SYMBOL_1;
		}
		
		ckbd.setKbdType(attrSet.softkbdType);
		ckbd.setKbdStyle(attrSet.softkbdStype);
		ckbd.setAccepts(attrSet.accepts);
		ckbd.setMaxLength(attrSet.maxLength);
		ckbd.setMinLength(attrSet.minLength);
		ckbd.setKbdRandom(attrSet.kbdRandom);
		
		ckbd.setContentType(attrSet.contentType);
		ckbd.setKbdMode(attrSet.softkbdMode);
		ckbd.setSwitchMode(attrSet.switchMode);
		ckbd.setFinishMode(attrSet.finishMode);

		this.cEditTextName = attrSet.name;
		this.textColor = attrSet.textColor;
		this.vibrator = attrSet.kbdVibrator;
		this.softkbdView = attrSet.softkbdView;
		this.softkbdType = attrSet.softkbdType;
		this.clearWhenOpenKbd = attrSet.clearWhenOpenKbd;
		this.finishMode = attrSet.finishMode;
		// Only a single char is kept: maskChar '*' gives maskStr "*", so five stored characters
		// show as "*****".
		this.maskStr = "" + String.format("%c", attrSet.maskChar);
		// Repaints at once so the view shows the mask for whatever ckbd already holds, not the
		// view's previous text.
		onSetContentWithMask();
		
		hideSystemInput();
		this.initial = true;
		return true;
	}
	
	/**
	 * 释放资源：调用关闭/销毁操作
	 */
	public void onDestroy() {
		if(infoReceiver != null) {
			cETContext.unregisterReceiver(infoReceiver);
		}
		infoReceiver = null;
		// ckbd is only created by initialize, so this must come after it.
		ckbd.destroy();
		initial = false;
	}
	
	/* 监听控制码事件，处理录入窗口的 关闭/更新 事件 */
	private void onStartActivity() {
		// Only one receiver at a time, so opening the keyboard again while it is up reuses the
		// existing one.
		if(infoReceiver != null) {
			return;
		}
		
		/* 注册广播/控制码事件 */
		String cetReceiver = CET_RECEIVED + "_" + ckbd.kbd_handle;
		infoReceiver = new CEditTextReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(cetReceiver);
		// From API 33 a runtime receiver must declare whether it is exported;
		// RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			cETContext.registerReceiver(infoReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		else {
			cETContext.registerReceiver(infoReceiver, filter);
		}
	}
	
	/* 注销控制码事件 */
	private void onCloseActivity() {
		if(infoReceiver == null) {
			return;
		}
		
		/* 注销广播/控制码事件 */
		cETContext.unregisterReceiver(infoReceiver);
		infoReceiver = null;
	}
	
	/* 监听控制码事件 */
	private class CEditTextReceiver extends BroadcastReceiver {
		int kbdHandle;
		String cKbdInfo;
		/**
		 * Built when the receiver is constructed, from the same handle as the filter action in
		 * onStartActivity, so the two strings match.
		 */
		String cetReceiver = CET_RECEIVED + "_" + ckbd.kbd_handle;
		String updateInfo = "UpdateInfo";
		String closeInfo = "CloseInfo";
		String openInfo = "OpenInfo";
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(!action.equals(cetReceiver)) {
				return;
			}

			// Defaults to -1 when the extra is missing; the handle must equal ckbd's native
			// handle, or the message is ignored.
			kbdHandle = intent.getIntExtra("CKbdHandle", -1);
			if(kbdHandle != ckbd.getNativeHandle()) {
				return;
			}
			
			cKbdInfo = intent.getStringExtra("CKbdInfo");
			if(cKbdInfo == null) {
				return;
			}
			// Matching ignores case, so "closeinfo" and "CloseInfo" both match; a given string can
			// match at most one of the three checks.
			if(cKbdInfo.toLowerCase().compareTo(updateInfo.toLowerCase()) == 0) {
				onSetContentWithMask();
			}
			if(cKbdInfo.toLowerCase().compareTo(closeInfo.toLowerCase()) == 0) {
				onSetContentWithMask();
				// In NOT_CLOSE mode the receiver stays registered, so later update notices are
				// still heard.
				if(finishMode == CEditTextAttrSet.SOFT_KBD_FINISH_MODE_CLOSE) {
					onCloseActivity();
				}
			}
			if(cKbdInfo.toLowerCase().compareTo(openInfo.toLowerCase()) == 0) {
				openSystemSoftKeyboard();
			}
		}
	}
	
	public void setHighlightColor(int color) {
		super.setHighlightColor(color);
	}
	
	@Override
	public void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		if(focused) {    //获取焦点
			InputMethodManager imm = (InputMethodManager) cETContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindowToken(), 0);  //强制隐藏键盘
			setCursorVisible(true);         //显示光标
		}
		else {        //失去焦点
			InputMethodManager imm = (InputMethodManager) cETContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			// HIDE_NOT_ALWAYS leaves a keyboard opened with SHOW_FORCED, as openSystemSoftKeyboard
			// does, on screen.
			imm.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);   //不强制隐藏键盘
			setCursorVisible(false);        //隐藏光标
		}
	}
	
	//点击时弹出安全键盘
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Before initialize, every touch is swallowed, so no keyboard can open while ckbd is null.
		if(!initial) {
			return true;
		}
		
		// Only ACTION_UP launches, so one tap starts one activity; other actions just fall through
		// to super.
		if(event.getAction() == MotionEvent.ACTION_UP) {
			requestFocus();
			Intent intent = new Intent(cETContext, CKbdActivity.class);
			intent.putExtras(createKbdAttrSet());			
			cETContext.startActivity(intent);
			// Clearing comes before the repaint, so with clearWhenOpenKbd the field shows empty
			// while the keyboard opens.
			if(clearWhenOpenKbd) {
				ckbd.clearPlaintext();
			}
			onSetContentWithMask();
			
			onStartActivity();
		}
		super.onTouchEvent(event);
		// Moves the caret to the end of the mask, whatever position the touch picked.
		setSelection(this.length());
		return true;
	}
	
	@Override
	protected void onCreateContextMenu(ContextMenu menu) {
		;    //不显示快捷菜单
	}
	
	//屏蔽安全键盘按键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back, Home, Menu and Search return false so the framework still handles them; every
		// other key is reported as consumed and never reaches the text.
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_HOME:
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_SEARCH:
			return false;
		default:
			return true;
		}
	}
	
	/**
	 * 创建Key盘属性集
	 * @param none
	 * @return Bundle
	 */
	private Bundle createKbdAttrSet() {
		// These keys are the launch extras for CKbdActivity; popMode true marks launches from this
		// view.
		Bundle bundle = new Bundle();
		bundle.putString("cEditTextName", this.cEditTextName);
		bundle.putBoolean("kbdVibrator", this.vibrator);
		bundle.putString("maskStr", this.maskStr);
		bundle.putInt("textColor", this.textColor);
		bundle.putShort("softkbdView", this.softkbdView);
		bundle.putShort("softkbdType", this.softkbdType);
		bundle.putShort("finishMode", this.finishMode);
		bundle.putBoolean("popMode", true);    // 标识该KBDActivity弹出类型
		return bundle;
	}
	
	private void onSetContentWithMask() {
		String maskText = "";
		// The short length from ckbd is cast to int; 0 gives an empty string, and length 3 with
		// maskStr "#" gives "###".
		for(int i=0; i<(int)ckbd.getPlaitextLen(); i++) {
			maskText += this.maskStr;
		}
		setText(maskText);
		setSelection(this.length());
	}
	
	private void openSystemSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) cETContext.getSystemService(Context.INPUT_METHOD_SERVICE);  
		
		requestFocus();
		// SHOW_FORCED keeps the keyboard up until it is hidden explicitly, so the focus-loss hide
		// in onFocusChanged leaves it open.
		imm.showSoftInput(this, InputMethodManager.SHOW_FORCED);
	}
	
	/** 获取输入的加密密文
	 * Attention： 使用者在获得加密密文后，需调用clear()函数来清空明文及加密密文
	 * @param chdata
	 * @return String
	 */
	public String getValue(String chdata) {
		if(!initial) {
			return null;
		}
		return ckbd.getCiphertext(chdata);
	}
	
	/** 获取输入的加密密文
	 * Attention： 使用者在获得加密密文后，需调用clear()函数来清空明文及加密密文
	 * @param chdata
	 * @return String
	 */
	public String getPinValue(String chdata) {
		if(!initial) {
			return null;
		}
		return ckbd.getPinCiphertext(chdata);
	}
	
	/**
	 * 设置公钥模
	 * @param pubkey
	 * @return boolean
	 */
	public boolean publicKeyModulus(String pubkey) {
		if(!initial) {
			return false;
		}
		return ckbd.publicKeyModulus(pubkey);
	}
	
	/**
	 * 设置公钥DER
	 * @param pubkey
	 * @return boolean
	 */
	public boolean publicKeyDER(String pubkey) {
		if(!initial) {
			return false;
		}
		return ckbd.publicKeyDER(pubkey);
	}
	
	/**
	 * 设置公钥Blob结构
	 * @param pubkey
	 * @return boolean
	 */
	public boolean publicKeyBlob(String pubkey) {
		if(!initial) {
			return false;
		}
		return ckbd.publicKeyBlob(pubkey);
	}
	
	/**
	 * 设置应用公钥Modulus
	 * @param app_pubkey
	 * @return boolean
	 */
	public boolean publicKeyAppModulus(String app_pubkey) {
		if(!initial) {
			return false;
		}
		return ckbd.publicKeyAppModulus(app_pubkey);
	}
	
	/**
	 * 设置应用公钥DER
	 * @param app_pubkey
	 * @return boolean
	 */
	public boolean publicKeyAppDER(String app_pubkey) {
		if(!initial) {
			return false;
		}
		return ckbd.publicKeyAppDER(app_pubkey);
	}
	
	/**
	 * 设置应用公钥Blob结构
	 * @param app_pubkey
	 * @return boolean
	 */
	public boolean publicKeyAppBlob(String app_pubkey) {
		if(!initial) {
			return false;
		}
		return ckbd.publicKeyAppBlob(app_pubkey);
	}
	
	/** 设置ECC公钥
	 * @param pubkeyX, ECC public key x-Point
	 * @param pubkeyY, ECC public key y-Point
	 * @return boolean true for operation success, false for the reversed.
	 */
	public boolean publicKeyECC(String pubkeyX, String pubkeyY) {
		// Unlike the other key setters, there is no initial check here, so calling this before
		// initialize throws because ckbd is still null.
		return ckbd.publicKeyECC(pubkeyX, pubkeyY);
	}
	
	/**
	 * 密码强度校验,返回密码强度
	 * @param none
	 * @return short
	 */
	public short verify() {
		if(!initial) {
			// -1 signals that initialize has not run.
			return -1;
		}
		return ckbd.verify();
	}
	
	/**
	 * 清空输入
	 * @param none
	 * @return void
	 */
	public void clear() {
		if(!initial) {
			return;
		}
		ckbd.clearPlaintext();
		// Clears the view directly; the result matches a repaint with length 0.
		this.setText("");
	}
	
	/**
	 * 取出录入长度
	 * @param none
	 * @return short
	 */
	public short getLength() {
		if(!initial) {
			return 0;
		}
		return ckbd.getPlaitextLen();
	}
	
	/**
	 * 取出Jni版本号
	 * @param none
	 * @return long
	 */
	public long getVersion() {
		if(!initial) {
			return 0;
		}
		return ckbd.getVersion();
	}
	
	/**
	 * 取出复杂度
	 * @param none
	 * @return char
	 */
	public char getComplexDegree() {
		if(!initial) {
			return 0;
		}
		return ckbd.getComplexDegree();
	}
	
	/**
	 * 取出最近错误
	 * @param none
	 * @return String
	 */
	public String lastError() {
		if(!initial) {
			return null;
		}
		return ckbd.lastError();
	}
	
	/**
	 * 打开CKeyboard虚拟键盘
	 * @param none
	 * @return void
	 */
	public void openCKbd() {
		// Same launch as a tap, but it neither requests focus nor clears the stored input.
		if(!initial) {
			return;
		}
		Intent intent = new Intent(cETContext, CKbdActivity.class);
		intent.putExtras(createKbdAttrSet());
		cETContext.startActivity(intent);
		
		onSetContentWithMask();
		onStartActivity();
	}
	
	/**
	 * 关闭CKeyboard虚拟键盘
	 * @param none
	 * @return void
	 */
	public void closeCKbd() {
		if(!initial) {
			return;
		}
		
		// Sends the close command with the handle in both the action and the extras, then drops
		// the receiver at once, whatever finishMode is, instead of waiting for a CloseInfo notice.
		Intent intent = new Intent();
		intent.setAction(CKBD_RECEIVED + "_" + ckbd.kbd_handle);
		intent.putExtra("CKbdHandle", ckbd.kbd_handle);
		intent.putExtra("CKbdCommand", "close");
		cETContext.sendBroadcast(intent);
		onCloseActivity();
	}
	
	public void setChallengeCode(byte[] challenge){
		if(!initial) {
			return;
		}
		ckbd.setChallengeCode(challenge);
	}
	
	public byte[] getEncryptedPinCode(){
		if(!initial) {
			return null;
		}
		return ckbd.getEncryptedPinCode();
	}
	
	public void setCalcFactor(String str){
		if(!initial) {
			return;
		}
		ckbd.setCalcFactor(str);
	}
	
	public void setContentType(int contentType) {
		if(!initial) {
			return;
		}
		ckbd.setContentType(contentType);
	}
	
	public void setSoftkbdType(short softKbdType) {
		if(!initial) {
			return;
		}
		ckbd.setKbdType(softKbdType);
	}

	public void setSoftkbdStype(short softKbdStype) {
		if(!initial) {
			return;
		}
		ckbd.setKbdStyle(softKbdStype);
	}
	
	public void setSoftkbdMode(short softKbdMode) {
		if(!initial) {
			return;
		}
		ckbd.setKbdMode(softKbdMode);
	}
	
	public void setAccepts(String accepts) {
		if(!initial) {
			return;
		}
		ckbd.setAccepts(accepts);
	}

	public void setMaxLength(short maxLength) {
		if(!initial) {
			return;
		}
		ckbd.setMaxLength(maxLength);
	}

	public void setMinLength(short minLength) {
		if(!initial) {
			return;
		}
		ckbd.setMinLength(minLength);
	}
	
	public void setMode(short mode) {
		if(!initial) {
			return;
		}
		ckbd.setMode(mode);
	}
	
	public void setAlgorithmCode(String algorithm) {
		// setAlgorithmCode and the five methods after it skip the initial check, so they need
		// initialize to have created ckbd first.
		ckbd.setAlgorithmCode(algorithm);
	}
	
	public void setHashRandom(String random) {
		ckbd.setHashRandom(random);
	}
	
	public void setDictionaryFilter(String dictionaryFilter) {
		ckbd.setDictionaryFilter(dictionaryFilter);
	}
	
	public String getReceiverAction() {
		// Same action the receiver filters on, so callers can build broadcasts this field accepts.
		return CET_RECEIVED + "_" + ckbd.kbd_handle;
	}
	
	public String getMeasureValue() {
		return ckbd.getMeasureValue();
	}
	
	public void setFinishMode(short mode) {
		// The local copy must change too, because the receiver and createKbdAttrSet read
		// finishMode, not ckbd.
		this.finishMode = mode;
		ckbd.setFinishMode(mode);
	}
}
