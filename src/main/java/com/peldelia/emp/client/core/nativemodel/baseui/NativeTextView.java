/*
 * A TextView that turns off the extra font padding above and below its text.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import android.content.Context;
import android.widget.TextView;

/**
 * 文本标签的原生控件：单行显示时超出部分以省略号结尾
 */
public class NativeTextView extends TextView {

	public NativeTextView(Context context) {
		super(context);
		setIncludeFontPadding(false);
	}
}
