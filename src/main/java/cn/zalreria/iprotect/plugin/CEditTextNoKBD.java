/*
 * An EditText that takes no typing or touch: getDefaultEditable returns false and every touch
 * event is consumed without reaching EditText's handling. On focus gain it hides the system
 * keyboard, and on focus loss it asks the input method to show it; the stored Context is used only
 * to reach the InputMethodManager.
 */
package cn.zalreria.iprotect.plugin;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class CEditTextNoKBD extends EditText {
		
	private Context cContext = null;
	
	public CEditTextNoKBD(Context context) {
		super(context);
		cContext = context;
	}
	
	public void setHighlightColor(int color) {
		super.setHighlightColor(color);
	}

	//获取焦点时隐藏系统键盘
	@Override
	public void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {

		if(focused) {    //获取焦点
			InputMethodManager imm = (InputMethodManager) cContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindowToken(), 0);       //强制隐藏键盘
		}
		else {        //失去焦点
			InputMethodManager imm = (InputMethodManager) cContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(this, 0);      //显示键盘
		}
	}
	
	//不可编辑
	@Override
	public boolean getDefaultEditable() {
		return false;
	}
	
	//屏蔽触摸事件
	@Override
	public boolean onTouchEvent(MotionEvent event) {		
		// Returning true without calling super means touches cause no focus, caret or selection
		// change.
		return true;
	}
}
