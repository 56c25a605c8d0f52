/*
 * Base for wheel adapters whose items are single-line centered TextViews: subclasses supply the
 * count and each item's text, and this class builds or reuses the views and keeps the observers a
 * wheel registers. Color and size are read only when a new TextView is created, so changing them
 * does not restyle views already handed out. Subclasses call notifyDataChangedEvent after their
 * data changes so registered wheels rebuild.
 */
package com.peldelia.emp.client.core.datepicker;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

/**
 * 以文字显示各项的滚轮适配器：子类给出项数与每项的文字
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	public static final int DEFAULT_TEXT_COLOR = 0xFF585858;
	public static final int DEFAULT_TEXT_SIZE = 18;

	protected Context context;
	/**
	 * A LinkedList allows the same observer twice, and remove takes out one copy.
	 */
	private final List<DataSetObserver> observers = new LinkedList<DataSetObserver>();
	private int textColor = DEFAULT_TEXT_COLOR;
	private int textSize = DEFAULT_TEXT_SIZE;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	protected abstract CharSequence getItemText(int index);

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// Out-of-range indexes return null, and WheelView adds nothing for a null item.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		// A passed-in TextView is reused as it is, without restyling; any other view is ignored
		// and a fresh styled one is made.
		TextView view = convertView instanceof TextView ? (TextView) convertView : newTextView();
		CharSequence text = getItemText(index);
		// Null text shows as a blank row.
		view.setText(text == null ? "" : text);
		return view;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		TextView view = convertView instanceof TextView ? (TextView) convertView : newTextView();
		view.setText("");
		return view;
	}

	private TextView newTextView() {
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		// setTextSize with a plain number uses sp, so the default 18 is 18sp.
		view.setTextSize(textSize);
		view.setTextColor(textColor);
		view.setLines(1);
		view.setBackgroundColor(Color.TRANSPARENT);
		return view;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observers.remove(observer);
	}

	/** 数据变化后通知滚轮重绘 */
	protected void notifyDataChangedEvent() {
		for (DataSetObserver o : observers) {
			o.onChanged();
		}
	}
}
