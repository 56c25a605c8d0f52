/*
 * Builds a modal dialog whose content is a UI model described by a JSON string, shows it, and
 * keeps every dialog it shows on a stack so that close() dismisses the newest one. show() runs
 * dialogBase(), which rereads the view, outside-touch and back-key properties, turns the JSON into
 * a native view through the activity, and attaches dismiss and key listeners before showing.
 * Showing and dismissing are reported to the event manager as callbacks named after the model id
 * plus customDialogShowed or customDialogClosed.
 */
package com.peldelia.emp.client.core.nativemodel.other;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.core.nativemodel.interf.INativeUIModel;
import com.peldelia.emp.client.uitl.Tools;

import java.util.ArrayList;

/**
 * 自定义弹出框
 */

public class NativeDialog extends BaseWidgetModel{

	private static final long serialVersionUID = -2805676131094928196L;
	//object dialog
	private Dialog currentDialog = null;
	private String viewModel;//自定义view模型的json字符串
	private String dialogType;//创建弹窗的类型
	
	private boolean canceledOnTouchOutside = false;//点击dialog外部是否关闭弹窗
	private boolean canceledOnBackkeyPress=true; // 按手机上返回键，是否可以使dialog挂起
	/**
	 * Dialogs in the order they were shown. close() always removes the last one, so repeated
	 * show() calls nest and close in reverse order.
	 */
	private ArrayList<Dialog> dialogList = new ArrayList<Dialog>();
	
	
	public NativeDialog(BaseActivity context) {
		super(context);
		setType("emp-dialog");
		// The view JSON is read here and again in render() and dialogBase(), so a property changed
		// later is still picked up before showing.
		setView(getFinalProperty("view"));
	}
	
	@Override
	public void render() {
		super.render();
		setView(getFinalProperty("view"));
	}
	
	
	public void show() {
		dialogBase();
	}
	
	/**
	 * 设置自定义view模型的json字符串
	 * @param viewModel
	 */
	public void setView(String viewModel) {
		this.viewModel = viewModel;
	}
	
	/**
	 * 将模型转成view并渲染到窗口上
	 */
	private View createView(){
		View v = null;
		try {
			// Returns null when viewModel is not valid JSON, because the exception is only
			// printed. MATCH_PARENT params make the content fill whatever space the dialog gives
			// it.
			JSONObject json = JSONObject.parseObject(viewModel);
			INativeUIModel uiModel = context.createUIModel(json);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			uiModel.setLayoutParams(param);
			uiModel.render();
			v = uiModel.getNativeWidget();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return v;
	}

	public void close() {
		// Expects at least one shown dialog. With an empty list the index is -1 and get throws
		// before anything is dismissed.
		int position = dialogList.size() - 1;
		Dialog dialog = dialogList.get(position);
		// Hiding the soft keyboard needs the focused view's window token. If nothing has focus,
		// the resulting exception is swallowed, and the finally block still dismisses and pops the
		// dialog.
		try {
			InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (dialog != null) {
				inputMethodManager.hideSoftInputFromWindow(dialog.getCurrentFocus().getWindowToken(),0);
			}
		} catch (Exception ex) {
			// 隐藏软键盘失败时忽略，弹窗仍在下方关闭
		} finally {
			if (dialog != null) {
				dialog.dismiss();
			}
			dialogList.remove(position);
		}
	}

	/**
	 * 自定义对话框
	 */
	public void dialogBase() {
		final MyDialog builder = new MyDialog(context);
		//设置属性
		setView(getFinalProperty("view"));
		setCanceledOnTouchOutside(getFinalProperty("canceledOnTouchOutside"));//是否允许点击黑色区域关闭弹窗
		setCanceledOnBackkeyPress(getFinalProperty("canceledOnBackkeyPress"));
		FrameLayout.LayoutParams params= new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View view = createView();
        // Only the CustomDialog type gets the created view attached. For any other type the view
        // is built but never passed to the builder.
        if("CustomDialog".equals(dialogType)){
        	builder.setView(view, "CustomDialog", params);
        }
        
        currentDialog = builder.create(dialogType);
        dialogList.add(currentDialog);
        currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Runs on every dismissal, whether it comes from close(), an outside touch or the
				// back key.
				EventManager.callBack(context, NativeDialog.this.getModelId() + "customDialogClosed", "");
				
			}
		});
        currentDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        currentDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			//监听返回键事件如果canceledOnBackkeyPress设置false时，则“返回键”不能关闭弹出框
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Returning true consumes the key, so back is blocked only while
				// canceledOnBackkeyPress is false, and all other keys get default handling. The
				// field is read at key time, so a later setter call also affects dialogs already
				// open.
				return (keyCode == KeyEvent.KEYCODE_BACK && !canceledOnBackkeyPress);
			}
		});
        // The showed callback is sent just before the dialog is actually shown.
        EventManager.callBack(context, getModelId() + "customDialogShowed", "");
        currentDialog.show();
	}

	public void setCanceledOnTouchOutside(String canceledOnTouchOutside) {
		// Null keeps the previous value. Any other text except "true" (case ignored) gives false,
		// so "yes" turns outside-touch closing off.
		if(canceledOnTouchOutside != null){
			this.canceledOnTouchOutside = Boolean.parseBoolean(canceledOnTouchOutside);
		}
	}
	
	public void setDialogType(String dialogType){
		this.dialogType = dialogType;
	}

	public void setCanceledOnBackkeyPress(String canceledOnBackkeyPress) {
		// Unlike the outside-touch setter, this also skips strings that Tools.isStrEmpty rejects,
		// keeping the default true.
		if (!Tools.isStrEmpty(canceledOnBackkeyPress)) {
			this.canceledOnBackkeyPress=Boolean.parseBoolean(canceledOnBackkeyPress);
		}
	}

	@Override
	public String getValue() {
		return null;
	}

	@Override
	public void setValue(String value) {
		
	}
}
