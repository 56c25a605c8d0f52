/*
 * Pull-to-refresh header view that swaps its text, arrow, loading and success icons as the refresh
 * container calls the RefreshHeader methods. It reports each stage to the registered
 * ContactInterface as a numeric string. The three rotations are loaded once in the constructor and
 * reused. setCallback must be called before any state method, since each one dereferences
 * callback.
 */
package com.peldelia.emp.client.core.nativeui.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tom.ule.lifepay.R;

/**
 * 利淘下拉刷新Header
 */
public class LitaoRefreshHeader extends FrameLayout implements RefreshHeader {

	public static int state1 = 0;

	private TextView textView;
	private View successIcon;
	private View loadingIcon;
	private View arrowIcon;
	private Animation rotate_up;
	private Animation rotate_down;
	private Animation rotate_infinite;
	private ContactInterface callback;
	private Integer mHights;
	
	@Override
	public void reset() {
		textView.setText(getResources().getText(R.string.wave_pull_to_refresh));
		successIcon.setVisibility(INVISIBLE);
		arrowIcon.setVisibility(VISIBLE);
		arrowIcon.clearAnimation();
		loadingIcon.setVisibility(INVISIBLE);
		loadingIcon.clearAnimation();
		// 当前状态  0:重置完成
		callback.callBackByTel("0");
	}

	@Override
	public void pull() {
		// 当前状态  1:准备下拉
		callback.callBackByTel("1");
	}

	@Override
	public void refreshing() {
		arrowIcon.setVisibility(INVISIBLE);
		loadingIcon.setVisibility(VISIBLE);
		textView.setText(getResources().getText(R.string.wave_refreshing));
		arrowIcon.clearAnimation();
		loadingIcon.startAnimation(rotate_infinite);
		// 当前状态  3:正在刷新
		callback.callBackByTel("3");
	}

	/**
	 * Acts only when a touch-driven pull crosses refreshPos, not on every move. With refreshPos
	 * 100, going from lastPos 100 to 98 takes the first branch and from 98 to 101 the second;
	 * moving from 90 to 95 does nothing, so each rotation starts once per crossing.
	 */
	@Override
	public void onPositionChange(float currentPos, float lastPos, float refreshPos, boolean isTouch, State state) {
		// 只有从下向上超过阀值，或者从上向下超过阀值才引发动作
		if (currentPos < refreshPos && lastPos >= refreshPos) {
			// 向下拉的状态
			if (isTouch && state == State.PULL) {
				textView.setText(getResources().getText(2131558576));
				// Clearing first stops a half-finished opposite rotation before the new one
				// starts.
				arrowIcon.clearAnimation();
				arrowIcon.startAnimation(rotate_down);
				// 当前状态  1:准备下拉
				callback.callBackByTel("1");
			}
		} else if (currentPos > refreshPos && lastPos <= refreshPos) {
			// 松开刷新的状态
			if (isTouch && state == State.PULL) {
				textView.setText(getResources().getText(2131558577));
				arrowIcon.clearAnimation();
				arrowIcon.startAnimation(rotate_up);
				// 当前状态  2:准备松开
				callback.callBackByTel("2");
			}
		}
	}

	@Override
	public void complete() {
		// The arrow stays hidden from refreshing; only reset shows it again.
		loadingIcon.setVisibility(INVISIBLE);
		loadingIcon.clearAnimation();
		successIcon.setVisibility(VISIBLE);
		textView.setText(getResources().getText(R.string.wave_refresh_completed));
		// 当前状态  4:刷新完成
		callback.callBackByTel("4");
	}

	public LitaoRefreshHeader(Context context) {
		// Delegates with no attributes, so the same inflation and animation setup runs.
		this(context, null);
	}

	public LitaoRefreshHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		rotate_up = AnimationUtils.loadAnimation(context, R.anim.wave_rotating_up);
		rotate_down = AnimationUtils.loadAnimation(context, R.anim.wave_rotating_down);
		rotate_infinite = AnimationUtils.loadAnimation(context, R.anim.wave_rotating_infinite);
		// 提前layout
		inflate(context, R.layout.refresh_header_litao, this);
		// The lookups depend on the layout inflated just above.
		textView = (TextView) findViewById(R.id.text);
		arrowIcon = (View) findViewById(R.id.refresh_header_arrow);
		successIcon = (View) findViewById(R.id.refresh_header_success);
		loadingIcon = (View) findViewById(R.id.refresh_header_loading);
	}
	
	public void setCallback(ContactInterface callback) {
		this.callback = callback;
	}

	/**
	 * 通知回调接口
	 */
	public interface ContactInterface {
		/**
		 * Receives the current header stage as a string code.
		 */
		public void callBackByTel(String tel);
	}


}
