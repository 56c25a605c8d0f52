/*
 * Wraps the calendar as a widget model: render reads the items, template, onClickTags, year and
 * month properties, builds a seven-column GridView and attaches a CalendarAdapter that owns the
 * cell data. The public string-parameter methods move the shown month, or merge or replace
 * per-date data, and then ask the adapter to redraw. Taps, long presses and, after addEvent
 * registers a Swipe type, horizontal flings are forwarded to EventManager under names built from
 * the model id. These methods use the adapter, so render must run before them.
 */
package com.peldelia.emp.client.core.calendar;

import android.graphics.drawable.ColorDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.uitl.Tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class NativeCalendar extends BaseWidgetModel implements GestureDetector.OnGestureListener {
	private static final long serialVersionUID = -3312744986784621358L;
	private GestureDetector gestureDetector = null;
	private GridView gridView = null;
	/**
	 * Static, so the month offset is shared by every NativeCalendar instance; year_c and month_c
	 * are the base month it is applied to.
	 */
	private static int jumpMonth; // 每次切换，增加或减去一个月,默认为0（即显示当前月）
	private static int jumpYear; // 年份偏移，默认为0
	private int year_c = 0;
	private int month_c = 0;
	private int day_c = 0;
	private CalendarAdapter adapter = null;
	private String currentDate = "";
	private JSONArray items = new JSONArray();
	private JSONObject templates = null;
	private Map<String, String> onClickTags = new HashMap<String, String>();

	/**
	 * The day_c, month_c and year_c fields start as today's date and serve as the base for month
	 * navigation.
	 */
	public NativeCalendar() {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
		currentDate = sdf.format(date); // 当期日期
		year_c = Integer.parseInt(currentDate.split("-")[0]);
		month_c = Integer.parseInt(currentDate.split("-")[1]);
		day_c = Integer.parseInt(currentDate.split("-")[2]);
	}

	@Override
	public void render() {
		initGridView();
		setItems(getFinalProperty("items"));
		setTemplate(getFinalProperty("template"));
		setOnClickTags(getFinalProperty("onClickTags"));
		String year = getFinalProperty("year");
		String month = getFinalProperty("month");
		// When year is empty, month is replaced too, so a month given without a year is ignored.
		if (Tools.isStrEmpty(year)) {
			year = year_c + "";
			month = month_c + "";
		}
		if (templates != null) {
			adapter = new CalendarAdapter(context, items, templates, getModelId(), onClickTags, year, month);
			gridView.setAdapter(adapter);
		} else {
			new RuntimeException("calendar template为null");
		}
		setNativeWidget(gridView);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// Only positions below the size of the parsed "items" property are forwarded; the
				// data sent is the adapter's cell, not the item.
				if (items.size() <= position) {
					return;
				}
				JSONObject data = adapter.getDatas().getJSONObject(position);
				EventManager.callBack(context, getModelId() + "onItemClick", position, "calendarItem", data);
			}
		});
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (items.size() <= position) {
					return false;
				}
				JSONObject data = adapter.getDatas().getJSONObject(position);
				EventManager.callBack(context, getModelId() + "onItemLongClick", position, "calendarItem", data);
				return true;
			}
		});
		super.render();
	}

	private void initGridView() {
		gridView = new GridView(context);
		// Seven columns give one per weekday, and the transparent selector removes the default
		// highlight on touch.
		gridView.setColumnWidth(GridView.AUTO_FIT);
		// 取消默认选中效果
		gridView.setSelector(new ColorDrawable(0));
		// 显示7天
		gridView.setNumColumns(7);
		gridView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	public void previousMonth(String param) {
		// The offset counts from the base month: three calls from January give -3, which
		// updateYearAndMonth turns into October of the previous year.
		jumpMonth--; // 日历月份减1
		adapter.updateYearAndMonth(jumpMonth, jumpYear, year_c, month_c, day_c);
		// The grid was just regenerated, so passing an empty object only rebuilds the cell array
		// without merging anything.
		adapter.setRefreshData(new JSONObject());
		adapter.notifyDataSetChanged();
	}

	public void nextMonth(String param) {
		jumpMonth++; // 日历月份加1
		adapter.updateYearAndMonth(jumpMonth, jumpYear, year_c, month_c, day_c);
		adapter.setRefreshData(new JSONObject());
		adapter.notifyDataSetChanged();
	}

	public void goToYearAndMonth(String param) {
		JSONObject json = JSONObject.parseObject(param);
		int year = json.getIntValue("year");
		int month = json.getIntValue("month");
		// Resetting the offset and setting the base makes later previous and next steps count from
		// the chosen month.
		jumpMonth = 0;
		jumpYear = 0;
		year_c = year;
		month_c = month;
		adapter.updateYearAndMonth(jumpMonth, jumpYear, year_c, month_c, day_c);
		adapter.setRefreshData(new JSONObject());
		adapter.notifyDataSetChanged();
	}

	public void setItems(String param) {
		// Null keeps the current items; otherwise the list is replaced, not appended to.
		if (param == null) {
			return;
		}
		items.clear();
		items.addAll(JSONArray.parseArray(param));
	}

	public void setTemplate(String param) {
		if (Tools.isStrEmpty(param)) {
			return;
		}
		templates = JSONObject.parseObject(param);
	}

	public void setData(String param) {
		if (Tools.isStrEmpty(param)) {
			return;
		}
		// Resets the offset and base, but the grid is not regenerated here; "data" is merged into
		// the cells now shown, keyed by "yyyy-MM-dd" dates.
		JSONObject json = JSONObject.parseObject(param);
		int year = json.getIntValue("year");
		int month = json.getIntValue("month");
		jumpMonth = 0;
		jumpYear = 0;
		year_c = year;
		month_c = month;
		JSONObject data = json.getJSONObject("data");
		adapter.setRefreshData(data);
		adapter.notifyDataSetChanged();
	}

	@Override
	public String addEvent(String type) {
		if (type == null) {
			return "";
		}
		// Any type containing "Swipe" installs the detector; onFling then decides the direction.
		if (type.contains("Swipe")) {
			gestureDetector = new GestureDetector(this);
			gridView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return gestureDetector.onTouchEvent(event);
				}
			});
		}
		return "";
	}

	public void updateItem(String param) {
		if (Tools.isStrEmpty(param)) {
			return;
		}
		JSONObject json = JSONObject.parseObject(param);
		String date = json.getString("date");
		JSONObject item = json.getJSONObject("item");
		// The date is mapped to a grid position; when it is not on the grid the position is -1 and
		// the adapter leaves its data unchanged.
		int index = adapter.getPositionFromDate(date);
		adapter.updateItem(index, item);
	}

	public String getItem(String param) {
		if (Tools.isStrEmpty(param)) {
			return "{}";
		}
		JSONObject json = JSONObject.parseObject(param);
		boolean isDate = json.getBooleanValue("isDate");
		int index;
		// With isDate false, the "date" field is read directly as a cell index.
		if (isDate) {
			String date = json.getString("date");
			index = adapter.getPositionFromDate(date);
		} else {
			index = json.getIntValue("date");
		}
		JSONObject item = adapter.getDatas().getJSONObject(index);
		return item.toJSONString();
	}

	/**
	 * 解析用户自定义的模版点击事件属性
	 * 
	 * @param param
	 *            一个json类型的参数
	 */
	private void setOnClickTags(String param) {
		if (Tools.isStrEmpty(param)) {
			return;
		}
		// Only the tag names matter; each is stored as a key with an empty value.
		JSONArray json = JSONArray.parseArray(param);
		if (json == null) {
			return;
		}
		for (int i = 0; i < json.size(); i++) {
			onClickTags.put(json.getString(i), "");
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// The sign of the horizontal travel sets the direction: a fling from x 300 to x 100
		// travels 200 pixels leftward and reports onSwipeLeft, while travel of 120 pixels or less
		// reports nothing.
		if (e1.getX() - e2.getX() > 120) {
			EventManager.callBack(context, modelId + "onSwipeLeft", "");
			return true;
		} else if (e1.getX() - e2.getX() < -120) {
			EventManager.callBack(context, modelId + "onSwipeRight", "");
			return true;
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

}
