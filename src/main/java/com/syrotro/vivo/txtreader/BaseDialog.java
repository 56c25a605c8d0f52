/*
 * Dialog base whose show and click callbacks are empty, so a subclass overrides only the listener
 * methods it needs.
 */
package com.syrotro.vivo.txtreader;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

/** 
 * 对话框基类 
 */  
public class BaseDialog extends Dialog implements DialogInterface.OnShowListener, View.OnClickListener {

	protected BaseDialog() {
		super(null);
	}

	@Override
	public void onShow(DialogInterface dialog) {
	}

	@Override
	public void onClick(View v) {
	}
}
