package com.peldelia.emp.client.core.nativemodel.other;

import android.app.Activity;
import android.content.Context;
import android.text.Selection;
import android.text.Spannable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.uitl.Tools;

import java.util.ArrayList;

public class MyGestureListener implements GestureDetector.OnGestureListener {
	/** context */
	private Activity act;
	private String widgetType;
	private String modelId;
	private BaseWidgetModel uiModel;

	public MyGestureListener(Activity act, String id, String type,
			BaseWidgetModel uiModel) {
		this.act = act;
		this.widgetType = type;
		this.modelId = id;
		this.uiModel = uiModel;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (Log.isDebug()) {
			Log.d("event", "onFling");
		}
		int dis = Tools.dip2px(act, 40);
		if ((e1.getX() - e2.getX() > dis) && (Math.abs(velocityX) > 10)) {
			if (Log.isDebug()) {
				Log.d("event", "onSwipeLeft");
			}
			EventManager.callBack(act, modelId + "onSwipeLeft", "");
			dealEvent("onSwipeLeft");
			return true;
		} else if ((e2.getX() - e1.getX() > dis)
				&& (Math.abs(velocityX) > 10)) {
			if (Log.isDebug()) {
				Log.d("event", "onSwipeRight");
			}
			EventManager.callBack(act, modelId + "onSwipeRight", "");
			dealEvent("onSwipeRight");
			return true;
		} else if ((e1.getY() - e2.getY() > dis) && (Math.abs(velocityY) > 10)) {
			if (Log.isDebug()) {
				Log.d("event", "onSwipeUp");
			}
			EventManager.callBack(act, modelId + "onSwipeUp", "");
			dealEvent("onSwipeUp");
			return true;
		} else if ((e2.getY() - e1.getY() > dis) && (Math.abs(velocityY) > 10)) {
			if (Log.isDebug()) {
				Log.d("event", "onSwipeDown");
			}
			EventManager.callBack(act, modelId + "onSwipeDown", "");
			dealEvent("onSwipeDown");
			return true;
		}
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		if (Log.isDebug()) {
			Log.d("event", "onPressDown");
		}
		EventManager.callBack(act, modelId + "onPressDown", e.getRawX(),
				e.getRawY());
		dealEvent("onPressDown");
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		if (uiModel.getOnLongClickListener() != null) {
			uiModel.getOnLongClickListener().onLongClick(
					uiModel.getNativeWidget());
		}
		if (Log.isDebug()) {
			Log.d("event", "onLongPress");
		}
		EventManager.callBack(act, modelId + "onClickHold", "");
		dealEvent("onClickHold");
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		if (Log.isDebug()) {
			Log.d("event", "onScroll");
		}
		EventManager.callBack(act, modelId + "onSwipe", "");
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		if (Log.isDebug()) {
			Log.d("event", "onShowPress");
		}
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (uiModel.getOnClickListener() != null) {
			uiModel.getOnClickListener().onClick(uiModel.getNativeWidget());
		}
		if (Log.isDebug()) {
			Log.d("event", "onSingleTapUp");
		}

		EventManager.callBack(act, modelId + "onClick", "[]");
		if ("emp-text".equals(widgetType)) {

			uiModel.getNativeWidget().requestFocus();
			InputMethodManager imm = (InputMethodManager) act
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(uiModel.getNativeWidget(),
					InputMethodManager.SHOW_FORCED);
			CharSequence text = ((EditText) uiModel.getNativeWidget())
					.getText();
			if (text instanceof Spannable) {
				Spannable spanText = (Spannable) text;
				Selection.setSelection(spanText, text.length());
			}
		}
		this.dealEvent("onClick");
		return true;
	}

	public void dealEvent(String event) {
		ArrayList<String> allEvent = EventManager.eventMaps.get(event);
		EventManager.eventMaps.remove(event);
		if (null == allEvent)
			return;
		// Notify registered widgets from the most recent down to this one
		for (int i = allEvent.size() - 1; i >= 0; i--) {
			if (modelId.equals(allEvent.get(i)))
				break;
			String wid = allEvent.get(i);
			EventManager.callBack(act, wid + event, "[]");
		}
	}

}
