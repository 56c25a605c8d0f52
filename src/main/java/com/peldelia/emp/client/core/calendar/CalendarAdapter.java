/*
 * Builds the six-week grid of day cells behind a calendar GridView and binds each cell to a widget
 * built from a template. getCalendar gets the month's length, the weekday of the 1st and the
 * previous month's length from SpecialCalendar. getweek then fills dayNumber with
 * "day.lunar.yyyy-MM-dd" strings for trailing, current and leading days, and dealDatas turns them
 * into the datas array of {day, lunar, date} objects. setRefreshData merges caller data into those
 * cells by date. getView inflates a template widget, copies each cell's fields into its tagged
 * children, greys labels outside the shown month and wires click tags to EventManager.
 */
package com.peldelia.emp.client.core.calendar;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.core.nativemodel.baseui.NativeLabel;
import com.peldelia.emp.client.core.nativemodel.interf.INativeUIModel;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CalendarAdapter extends BaseAdapter {
	private boolean isLeapyear = false; // 是否为闰年
	private int daysOfMonth = 0; // 某月的天数
	private int dayOfWeek = 0; // 具体某一天是星期几
	private int lastDaysOfMonth = 0; // 上一个月的总天数
	/**
	 * Set by SpecialCalendar and read only by getPositionFromDate to place dates of the previous
	 * month on the grid.
	 */
	private int firstDayOfCalendar = 0; // 日历中第一个日期的日
	private BaseActivity context;
	/**
	 * Six rows of seven columns; index 0 is the top-left cell, and each entry holds
	 * "day.lunar.yyyy-MM-dd" as built by getweek.
	 */
	private String[] dayNumber = new String[42]; // 一个gridview中的日期存入此数组中
	private int[] dayIndex = new int[42]; // 日期索引

	private SpecialCalendar sc = null;
	private LunarCalendar lc = null;

	private String currentYear = "";
	private String currentMonth = "";
	private String currentDay = "";

	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
	private String sysDate = "";
	private String sys_year = "";
	private String sys_month = "";
	private String sys_day = "";
	/**
	 * keyIds and idKeys map each template key to and from its iteration index as a string, so
	 * getView can choose a template from an integer view type.
	 */
	private HashMap<String, String> keyIds = new HashMap<String, String>();
	private HashMap<String, String> idKeys = new HashMap<String, String>();

	private JSONArray datas;
	private JSONObject templates;
	private String modelId;
	private Map<String, String> onclickTags;
	public BaseWidgetModel currentChild;

	/**
	 * sdf does not zero-pad, so the split yields parts such as "2024", "3" and "9".
	 */
	public CalendarAdapter() {
		sysDate = sdf.format(new Date()); // 当期日期
		sys_year = sysDate.split("-")[0];
		sys_month = sysDate.split("-")[1];
		sys_day = sysDate.split("-")[2];
	}

	public CalendarAdapter(BaseActivity context, JSONArray datas, JSONObject templates, String modelId,
			Map<String, String> onclickTags, String currentYear, String currentMonth) {
		this();
		this.context = context;
		sc = new SpecialCalendar();
		lc = new LunarCalendar();

		this.datas = datas;
		this.currentYear = currentYear;
		this.currentMonth = currentMonth;
		Log.d("calendar", "currentYear:" + this.currentYear + ",currentMonth" + this.currentMonth);
		// Both strings must parse as integers, otherwise a NumberFormatException leaves the
		// adapter unbuilt.
		int months = Integer.parseInt(this.currentMonth); // 月
		int years = Integer.parseInt(this.currentYear);
		// getCalendar ends in dealDatas, which overwrites datas, so the array passed in is
		// replaced by the generated cells.
		getCalendar(years, months);

		this.context = context;
		this.templates = templates;
		this.modelId = modelId;
		this.onclickTags = onclickTags;

		int index = 0;
		for (String key : templates.keySet()) {
			keyIds.put(key, index + "");
			idKeys.put(index + "", key);
			index++;
		}
	}

	/**
	 * Turns an offset from the base month into an absolute year and month, then regenerates the
	 * grid; any refresh data merged earlier is discarded and must be applied again afterwards.
	 */
	public void updateYearAndMonth(int jumpMonth, int jumpYear, int year_c, int month_c, int day_c) {
		sc = new SpecialCalendar();
		lc = new LunarCalendar();
		int stepYear;
		int stepMonth = month_c + jumpMonth;
		if (stepMonth > 0) {
			// 目标月份在当年或之后
			if (stepMonth % 12 == 0) {
				// An exact multiple of 12 lands on December: month_c 11 with jumpMonth 1 gives 12,
				// so the year stays year_c and the month is 12, while 13 would give year_c + 1 and
				// month 1.
				stepYear = year_c + stepMonth / 12 - 1;
				stepMonth = 12;
			} else {
				stepYear = year_c + stepMonth / 12;
				stepMonth = stepMonth % 12;
			}
		} else {
			// 目标月份在往年
			stepYear = year_c - 1 + stepMonth / 12;
			// Java's remainder keeps the sign, hence the + 12: month_c 1 with jumpMonth -1 gives
			// 0, which is December of year_c - 1; with jumpMonth -13 it gives -12, which is
			// December of year_c - 2.
			stepMonth = stepMonth % 12 + 12;
		}
		currentYear = String.valueOf(stepYear); // 得到当前的年份
		currentMonth = String.valueOf(stepMonth); // 得到本月
		currentDay = String.valueOf(day_c); // 得到当前日期是哪天
		Log.d("calendar", "currentYear:" + currentYear + ",currentMonth" + currentMonth);
		getCalendar(Integer.parseInt(currentYear), Integer.parseInt(currentMonth));
	}

	@Override
	public int getCount() {
		// Always 42, one per grid cell, whatever the month's length.
		return dayNumber.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Unless a subclass overrides getItemViewType, BaseAdapter returns 0, so idKeys maps it to
		// the first template key in iteration order.
		int itemType = getItemViewType(position);
		if (convertView == null) {
			HashMap<String, BaseWidgetModel> tagViews = new HashMap<String, BaseWidgetModel>();
			HashMap<String, ArrayList<BaseWidgetModel>> adapter_tagViews = new HashMap<String, ArrayList<BaseWidgetModel>>();
			JSONObject template = templates.getJSONObject(idKeys.get(itemType + ""));
			if (template == null) {
				// 没有对应模版时，使用默认模版
				template = templates.getJSONObject(modelId + "NativeListView");
			}
			if (template == null) {
				Log.e("listView 模版出错：", "第" + position + "行没有模版");
			}
			INativeUIModel items = context.createListviewUIModel(template, null, tagViews, adapter_tagViews);
			items.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.MATCH_PARENT));
			BaseWidgetModel model = (BaseWidgetModel) items;
			model.setAdapterTagViews(adapter_tagViews);
			model.setTagViews(tagViews);

			items.render();
			convertView = items.getNativeWidget();
			// The model is stored as the view's tag so that a recycled convertView can be rebound
			// below without building it again.
			convertView.setTag(items);
		}
		// Blocking descendant focus lets the GridView's own item click listeners receive taps
		// instead of focusable child widgets.
		if (convertView instanceof ViewGroup) {
			((ViewGroup) convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		}
		BaseWidgetModel model = (BaseWidgetModel) convertView.getTag();
		HashMap<String, BaseWidgetModel> tagViews = model.getTagViews();
		JSONObject data = datas.getJSONObject(position);
		// Picks the binding path by counting fields: three tagged views against a generated cell's
		// three fields (day, lunar, date) binds by tag, but after refresh data adds fields it
		// binds by data.
		if (tagViews.size() >= datas.getJSONObject(position).size()) {
			dealForByTag(position, tagViews, model);
		} else {
			// 基于数据绑定
			dealForByData(position, tagViews, model);
		}
		return convertView;
	}

	public void updateItem(int index, JSONObject item) {
		// -1 is what getPositionFromDate returns for a date it cannot place on the grid.
		if (index == -1) {
			return;
		}
		datas.remove(index);
		datas.add(index, item);
		notifyDataSetChanged();
	}

	public String getModelId() {
		return modelId;
	}

	public void setModelId(String modelId) {
		this.modelId = modelId;
	}

	public JSONArray getDatas() {
		return datas;
	}

	public void setDatas(JSONArray datas) {
		this.datas = datas;
	}

	public void setRefreshData(JSONObject refreshData) {
		// Merges into the current cells rather than replacing them; an empty object simply
		// rebuilds the array with the cells unchanged.
		this.refreshData = refreshData;
		dealRefreshDatas();
	}

	/**
	 * The order is required: getweek reads the four values computed here, and dealDatas reads the
	 * dayNumber entries that getweek writes.
	 */
	private void getCalendar(int year, int month) {
		isLeapyear = sc.isLeapYear(year); // 是否为闰年
		daysOfMonth = sc.getDaysOfMonth(isLeapyear, month); // 某月的总日数
		dayOfWeek = sc.getWeekdayOfMonth(year, month); // 某月第一天为星期几
		lastDaysOfMonth = sc.getDaysOfMonth(isLeapyear, month - 1); // 上一个月的总日数
		firstDayOfCalendar = sc.getFirstDayOfCalendar(year, month);
		getweek(year, month);
		dealDatas();
	}

	// 将界面显示的日期转换成每格的数据（日、农历、日期）
	private void dealDatas() {
		JSONArray json = new JSONArray();
		for (int i = 0; i < 42; i++) {
			JSONObject data = new JSONObject();
			String[] info = dayNumber[i].split("\\.");
			String day = info[0];
			String calDay = info[1];
			String date = info[2];
			data.put("day", day);
			data.put("lunar", calDay);
			data.put("date", date);
			json.add(data);
		}
		// Fresh objects replace the old ones, so fields from setRefreshData or updateItem are lost
		// on each regeneration.
		datas = json;
	}

	private JSONObject refreshData = new JSONObject();

	// 处理用户自定的数据
	private void dealRefreshDatas() {
		JSONArray json = new JSONArray();
		// Relies on datas and dayNumber being aligned index by index, as dealDatas leaves them.
		int size = datas.size();
		for (int i = 0; i < size; i++) {
			JSONObject data = datas.getJSONObject(i);
			String date = dayNumber[i].split("\\.")[2];
			if (refreshData.containsKey(date)) {
				// putAll overwrites same-named keys, so refresh data can replace a generated
				// "day", "lunar" or "date" value.
				data.putAll(refreshData.getJSONObject(date));
			}
			json.add(data);
		}
		datas = json;
	}

	// 将稍加计算后的日期得到该月gridview中的日期
	private void getweek(int year, int month) {
		int j = 1; // 下个月的日期从1开始
		String lunarDay = "";

		for (int i = 0; i < dayNumber.length; i++) {
			if (i < dayOfWeek) {
				// With a 30-day previous month and dayOfWeek 3, temp is 28, so cells 0, 1 and 2
				// show 28, 29 and 30.
				int temp = lastDaysOfMonth - dayOfWeek + 1;
				lunarDay = lc.getLunarDate(year, month - 1, temp + i, false);
				dayNumber[i] = temp + i + "." + lunarDay;
				dayIndex[i] = (temp + i);
				dayNumber[i] = dayNumber[i] + "." + generateDate(year, month - 1, temp + i);
			} else if (i < daysOfMonth + dayOfWeek) {
				String day = String.valueOf(i - dayOfWeek + 1); // 得到的日期
				lunarDay = lc.getLunarDate(year, month, i - dayOfWeek + 1, false);
				dayNumber[i] = i - dayOfWeek + 1 + "." + lunarDay;
				dayIndex[i] = (i - dayOfWeek + 1);
				dayNumber[i] = dayNumber[i] + "." + generateDate(year, month, i - dayOfWeek + 1);
			} else {
				lunarDay = lc.getLunarDate(year, month + 1, j, false);
				dayIndex[i] = (j);
				dayNumber[i] = j + "." + lunarDay;
				dayNumber[i] = dayNumber[i] + "." + generateDate(year, month + 1, j);
				j++;
			}
		}
		String abc = "";
		for (int i = 0; i < dayNumber.length; i++) {
			abc = abc + dayNumber[i] + ":";
		}
	}

	/**
	 * Month 0 and 13 come from the previous and next month cells in getweek and are rolled over
	 * into the neighbouring year: (2024, 0, 30) gives "2023-12-30".
	 */
	private String generateDate(int year, int month, int date) {
		if (month == 0) {
			year = year - 1;
			month = 12;
		}
		if (month == 13) {
			year = year + 1;
			month = 1;
		}
		Date date4 = null;
		try {
			date4 = new SimpleDateFormat("yyyy-M-dd").parse(year + "-" + month + "-" + date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The output is zero-padded, which getPositionFromDate relies on when it reads the month
		// and day at fixed offsets.
		String todayString = new SimpleDateFormat("yyyy-MM-dd").format(date4);
		return todayString;
	}

	/**
	 * 基于数据的处理
	 * 
	 * @param position
	 * @param tagViews
	 * @param model
	 */
	private void dealForByData(int position, HashMap<String, BaseWidgetModel> tagViews, BaseWidgetModel model) {
		// Binds every field of the cell's data plus every click tag, whether or not a matching
		// widget exists; it is used when the data has more fields than the template has tagged
		// views.
		try {
			JSONObject json = datas.getJSONObject(position);
			Set<String> tags = new HashSet<String>();
			tags.addAll(json.keySet());
			// The union lets a click tag that has no data field still get its click handlers.
			tags.addAll(onclickTags.keySet());
			Iterator<String> keys = tags.iterator();

			// With dayOfWeek 3 and a 30-day month, positions 3 through 32 belong to the shown
			// month.
			boolean isCurrentMonth = false;
			// 判断是否为当前月份的数据
			isCurrentMonth = position >= dayOfWeek && position < dayOfWeek + daysOfMonth;

			while (keys.hasNext()) {
				String key = keys.next();
				List<BaseWidgetModel> views = model.getAdapterTagViews().get(key);
				if (views != null && views.size() > 0) {
					for (int i = 0; i < views.size(); i++) {
						views.get(i).setValue(json.getString(key));
					}
				}
				BaseWidgetModel widget = tagViews.get(key);
				if (widget == null) {
					// Tags not collected in tagViews are looked up through the model's own tree.
					widget = model.findModelByTag(key);
				}
				if (widget != null) {
					widget.setValue(json.getString(key));
					if (!Tools.isStrEmpty(widget.getTag())) {
						// Appending the position gives every cell's widget a distinct id, such as
						// "title5", under which it is registered in the activity's objects.
						widget.setModelId(widget.getTag() + position);
						context.getObjects().put(widget.getModelId(), widget);
					}
					if (!isCurrentMonth && widget instanceof NativeLabel) {
						((TextView) ((NativeLabel) widget).getNativeWidget()).setTextColor(Color.GRAY);
					} else if (widget instanceof NativeLabel) {
						// Cells of the shown month use the widget's "color" property, or black
						// when it is empty, which also resets a grey left over from a recycled
						// view.
						String color = ((NativeLabel) widget).getFinalProperty("color");
						if (!Tools.isStrEmpty(color)) {
							((TextView) ((NativeLabel) widget).getNativeWidget()).setTextColor(Color.parseColor(color));
						} else {
							((TextView) ((NativeLabel) widget).getNativeWidget()).setTextColor(Color.parseColor("#000000"));
						}
					}
				}

				// 存在自定义的点击事件
				if (onclickTags.containsKey(key)) {
					dealEvent(model, position, key);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 基于标签的处理
	 * 
	 * @param position
	 * @param tagViews
	 * @param model
	 */
	private void dealForByTag(int position, HashMap<String, BaseWidgetModel> tagViews, BaseWidgetModel model) {
		// Walks the template's tagged views and pulls each view's value from the cell data by that
		// view's tag.
		Iterator<String> keys = tagViews.keySet().iterator();
		boolean isCurrentMonth = false;
		JSONObject json = datas.getJSONObject(position);
		// 判断是否为当前月份的数据
		isCurrentMonth = position >= dayOfWeek && position < dayOfWeek + daysOfMonth;

		while (keys.hasNext()) {
			String id = keys.next();
			BaseWidgetModel widget = tagViews.get(id);
			String tag = widget.getTag();
			String value = JsonUtil.getString(json, tag);
			if (value != null) {
				List<BaseWidgetModel> views = model.getAdapterTagViews().get(tag);
				if (views != null && views.size() > 0) {
					for (int i = 0; i < views.size(); i++) {
						views.get(i).setValue(value);
					}
				}
				widget.setValue(value);
				if (!isCurrentMonth && widget instanceof NativeLabel) {
					((TextView) ((NativeLabel) widget).getNativeWidget()).setTextColor(Color.GRAY);
				} else if (widget instanceof NativeLabel) {
					String color = ((NativeLabel) widget).getFinalProperty("color");
					if (!Tools.isStrEmpty(color)) {
						((TextView) ((NativeLabel) widget).getNativeWidget()).setTextColor(Color.parseColor(color));
					} else {
						((TextView) ((NativeLabel) widget).getNativeWidget()).setTextColor(Color.parseColor("#000000"));
					}
				}
			} else {
				// Clearing a view whose tag has no data keeps a recycled view from showing the
				// value of another cell.
				widget.setValue("");
			}
			if (!Tools.isStrEmpty(widget.getTag())) {
				widget.setModelId(widget.getTag() + position);
				context.getObjects().put(widget.getModelId(), widget);
			}
			// 存在自定义的点击事件
			if (onclickTags.containsKey(tag)) {
				dealEvent(model, position, tag);
			}
		}
	}

	/**
	 * 处理listview中的自定义事件
	 * 
	 * @param model
	 * @param position
	 * @param key
	 *            listview中存在的自定义事件
	 */
	private void dealEvent(BaseWidgetModel model, final int position, final String key) {
		// When tagViews has no entry under key, no listener is attached.
		final BaseWidgetModel widget = model.getTagViews().get(key);
		if (widget == null) {
			return;
		}
		// Position is captured per bind, and each getView bind replaces the listeners, so a
		// recycled view reports its current cell.
		View.OnClickListener newOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				EventManager.callBack(context, getModelId() + "onItemClick", position, key, datas.get(position),
						getModelId());
			}
		};
		widget.setOnClickListener(newOnClickListener);
		widget.getNativeWidget().setOnClickListener(newOnClickListener);

		View.OnLongClickListener newOnLongClickListener = new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				EventManager.callBack(context, getModelId() + "onItemLongClick", position, key, datas.get(position),
						getModelId());
				// Returning false leaves the long press unconsumed.
				return false;
			}
		};
		widget.setOnLongClickListener(newOnLongClickListener);
		widget.getNativeWidget().setOnLongClickListener(newOnLongClickListener);
	}

	/**
	 * Expects a zero-padded "yyyy-MM-dd" string; only the month and day fields are compared, so
	 * the year is not read.
	 */
	public int getPositionFromDate(String date) {
		int month = Integer.parseInt(date.substring(5, 7));
		int day = Integer.parseInt(date.substring(8, 10));
		int position = -1;
		if (currentMonth.equals(month + "")) {
			position = dayOfWeek + day - 1;
		} else if (currentMonth.equals((month + 1) + "")) {
			// When firstDayOfCalendar is 1 the previous-month date is treated as not shown.
			if (firstDayOfCalendar == 1) {
				return -1;
			}
			// With firstDayOfCalendar 28, the 29th of the previous month is at position 1.
			position = day - firstDayOfCalendar;
		} else if (currentMonth.equals((month - 1) + "")) {
			// With dayOfWeek 3 in a 30-day month, the 2nd of the following month is at position
			// 34.
			position = dayOfWeek + daysOfMonth + day - 1;
		}
		return position;
	}
}
