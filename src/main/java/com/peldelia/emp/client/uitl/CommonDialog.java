/*
 * Builds its layout in code during onCreate and fills the texts in refreshView after every show,
 * so values from the chained setters take effect at the next show. Clicks go only to the
 * OnClickBottomListener, and neither button dismisses the dialog itself.
 */
package com.peldelia.emp.client.uitl;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldelia.emp.client.core.BaseActivity;

/**
 * 通用提示框：标题、内容，以及“取消/确定”两个按钮（setSingle(true) 时只有确定）
 */
public class CommonDialog extends Dialog {

	public interface OnClickBottomListener {
		void onPositiveClick(BaseActivity activity);

		void onNegtiveClick();
	}

	private final Context context;
	private String title;
	private String message;
	private String positive;
	private String negtive;
	private boolean isSingle = false;
	private OnClickBottomListener onClickBottomListener;

	private TextView titleTv;
	private TextView messageTv;
	private Button positiveBn;
	private Button negtiveBn;

	public CommonDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Touching outside the dialog does not close it.
		setCanceledOnTouchOutside(false);
		int pad = Tools.dip2px(context, 16);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);
		root.setBackgroundColor(Color.WHITE);
		titleTv = new TextView(context);
		titleTv.setTextSize(18);
		titleTv.setGravity(Gravity.CENTER);
		messageTv = new TextView(context);
		messageTv.setPadding(0, pad, 0, pad);
		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		negtiveBn = new Button(context);
		positiveBn = new Button(context);
		// Width 0 with weight 1 splits the row equally between the two buttons; the second button
		// gets its own copy of the params.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		buttons.addView(negtiveBn, lp);
		buttons.addView(positiveBn, new LinearLayout.LayoutParams(lp));
		root.addView(titleTv);
		root.addView(messageTv);
		root.addView(buttons);
		setContentView(root);
		positiveBn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onClickBottomListener != null) {
					// The activity passed is the dialog's context only when that is a
					// BaseActivity, otherwise null, so listeners must handle null.
					onClickBottomListener.onPositiveClick(context instanceof BaseActivity ? (BaseActivity) context : null);
				}
			}
		});
		negtiveBn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onClickBottomListener != null) {
					onClickBottomListener.onNegtiveClick();
				}
			}
		});
	}

	@Override
	public void show() {
		super.show();
		// refreshView runs after super.show because the views exist only once Dialog has run
		// onCreate, which happens during the first show.
		refreshView();
	}

	private void refreshView() {
		titleTv.setText(title == null ? "" : title);
		// The title is hidden when Tools.isStrEmpty reports it empty; the message view stays
		// visible even with empty text.
		titleTv.setVisibility(Tools.isStrEmpty(title) ? View.GONE : View.VISIBLE);
		messageTv.setText(message == null ? "" : message);
		// Empty button texts fall back to the default confirm and cancel texts.
		positiveBn.setText(Tools.isStrEmpty(positive) ? "确定" : positive);
		negtiveBn.setText(Tools.isStrEmpty(negtive) ? "取消" : negtive);
		// Single mode hides the cancel button, leaving the confirm button to span the row.
		negtiveBn.setVisibility(isSingle ? View.GONE : View.VISIBLE);
	}

	public CommonDialog setOnClickBottomListener(OnClickBottomListener onClickBottomListener) {
		this.onClickBottomListener = onClickBottomListener;
		return this;
	}

	/**
	 * Only stores the text for refreshView; Dialog's own window title is not set.
	 */
	public CommonDialog setTitle(String title) {
		this.title = title;
		return this;
	}

	public CommonDialog setMessage(String message) {
		this.message = message;
		return this;
	}

	public CommonDialog setPositive(String positive) {
		this.positive = positive;
		return this;
	}

	public CommonDialog setNegtive(String negtive) {
		this.negtive = negtive;
		return this;
	}

	public CommonDialog setSingle(boolean single) {
		isSingle = single;
		return this;
	}
}
