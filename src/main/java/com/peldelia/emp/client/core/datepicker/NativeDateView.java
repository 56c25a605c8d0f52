/*
 * Shows a date and time picker made of five wheels (year, month, day, hour and minute), inflated
 * from a layout resource and each filled with numbered text items. creatUi builds the wheels
 * through createView, so it must run before render, setDateMode or setValue, all of which touch
 * them. render applies the mode before the value so that the value is parsed with the mode's
 * format. Wheel positions are indices: year minus 1900, month minus one, day minus one, and hour
 * and minute minus one, since those wheels start at 1. setValue and every finished scroll turn the
 * wheels into a Date, refresh the day count and fire the onDateChange callback with its
 * milliseconds and the format.
 */
package com.peldelia.emp.client.core.datepicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.ResourceUtil;
import com.peldelia.emp.client.uitl.Tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class NativeDateView extends BaseWidgetModel{
	private static final long serialVersionUID = 1L;
	/**
	 * Index 0 of the year wheel; it is also the offset that Date.getYear and setYear use, so a
	 * year index serves directly as their argument.
	 */
	private final static int BEGIN_YEAR = 1900; 
    private final static int END_YEAR = 2150; 
    
	/**
	 * 日期类型
	 * date
	 * time
	 * datetime
	 */
	private String dateMode = "date";
	/**
	 * Pattern used to parse values and passed with every onDateChange callback; dealDateMode sets
	 * it for each mode.
	 */
	private String dateFormat = "yyyy-MM-dd";
	private String value = "";
	private WheelView year;
	private WheelView month;
	private WheelView day;
	private WheelView hour;
	private WheelView min;

	public NativeDateView(BaseActivity context) {
		super(context);
		setType("emp-sidebar");
	}
	@Override
	public void creatUi() {
		View view = createView();
		setNativeWidget(view);
	}
	@Override
	public void render() {
		super.render();
		setDateMode(getFinalProperty("dateMode"));
		setValue(getFinalProperty("value"));
	}

	/**
	 *设置日期 
	 */
	public void setValue(String date){
		if(!Tools.isStrEmpty(date)){
			this.value = date;
			SimpleDateFormat format = new SimpleDateFormat(dateFormat);
			Date newDate = new Date();
			try {
				// If parsing fails, newDate keeps the current time, so the wheels move to now.
				newDate = format.parse(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			@SuppressWarnings("deprecation")
			int newYear = newDate.getYear();
			@SuppressWarnings("deprecation")
			int newMonth = newDate.getMonth();
			@SuppressWarnings("deprecation")
			int newDay = newDate.getDate();
			@SuppressWarnings("deprecation")
			int newHour = newDate.getHours();
			@SuppressWarnings("deprecation")
			int newMin = newDate.getMinutes();
			// Date.getYear counts from 1900, so adding BEGIN_YEAR gives the calendar year. E.g.
			// 2024-03-15 gives year index 124, month index 2, day index 14 and a day wheel of 31
			// items.
			initDay(newYear + BEGIN_YEAR, newMonth + 1);
			// The day list is rebuilt first so the day index refers to the new month's items.
			initCurrentSelect(newYear, newMonth, newDay -1, newHour - 1, newMin - 1);
			
			long currentTime = newDate.getTime();
			Log4j.debug("date", "测试"+new SimpleDateFormat(dateFormat).format(new Date(currentTime)));
			// Listeners are looked up by modelId plus onDateChange and receive epoch milliseconds
			// together with the current pattern.
			EventManager.callBack(context, modelId + "onDateChange", currentTime, dateFormat);
		}
	}
	
	/**
	 * 设置日期类型
	 * date
	 * time
	 * datetime
	 */
	public void setDateMode(String dateMode){
		if(!Tools.isStrEmpty(dateMode)){
			this.dateMode = dateMode;
			dealDateMode();
		}
	}

	OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
		}

		public void onScrollingFinished(WheelView wheel) {
			int n_year = year.getCurrentItem();// 年
			int n_month = month.getCurrentItem();// 月
			// Wheel indices start at 0, so adding one gives the shown day and month numbers.
			int n_day = day.getCurrentItem() + 1;// 日
			n_month = n_month + 1;
			// 判断大小月及是否闰年,用来确定"日"的数据
			if (n_month == 4 || n_month == 6 || n_month == 9 || n_month == 11) {
				// Day 31 becomes 1 in the 30-day months.
				if (n_day == 31) {
					n_day = 1;
				}
			}
			
			// February checks the day against getDay with the calendar year. E.g. year index 123
			// is 2023, which is not a leap year, so day 30 becomes 1.
			if (n_month == 2) {
				int dayNum = n_day;
				int yearNum = n_year + BEGIN_YEAR;
				int monthNum = n_month;
				int currentDayNum = getDay(yearNum, monthNum);
				if (dayNum > currentDayNum) {
					n_day = 1;
				}
			}
			
			int n_hour = hour.getCurrentItem();// 时
			int n_min = min.getCurrentItem();// 分
			// In date mode the hidden hour and minute wheels are read as index 0.
			if (dateMode.equals("date")) {
				n_hour = 0;
				n_min = 0;
			}
			
			@SuppressWarnings("deprecation")
			Date date = new Date();
			// Date.setYear takes the year minus 1900, which is exactly the year index.
			date.setYear(n_year);
			date.setMonth(n_month - 1);
			date.setDate(n_day);
			// The hour and minute wheels show index plus one, so one is added back here.
			date.setHours(n_hour + 1);
			date.setMinutes(n_min + 1);
			
			long currentTime = date.getTime();
			// The day list is rebuilt for the chosen month before reselecting, so a corrected day
			// index stays within it.
			initDay(n_year + BEGIN_YEAR, n_month);
			Log4j.debug("date", "测试"+new SimpleDateFormat(dateFormat).format(new Date(currentTime)));
			initCurrentSelect(n_year, n_month - 1, n_day -1, n_hour, n_min);
			EventManager.callBack(context, modelId + "onDateChange", currentTime, dateFormat);
		}
	};

	public View createView() {
		@SuppressWarnings("deprecation")
		Date date = new Date();
		@SuppressWarnings("deprecation")
		int n_year = date.getYear();
		@SuppressWarnings("deprecation")
		int n_month = date.getMonth() + 1;
		@SuppressWarnings("deprecation")
		int n_day = date.getDate() - 1;
		@SuppressWarnings("deprecation")
		int n_hour = date.getHours() - 1;
		@SuppressWarnings("deprecation")
		int n_min = date.getMinutes() - 1;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(ResourceUtil.getLayoutId(context, "wheel_date_picker"), null);
		
		 year = (WheelView) view.findViewById(ResourceUtil.getId(context, "year")); 
		 List<DateItemEntity> yearItems = new ArrayList<DateItemEntity>();
		 // BEGIN_YEAR to END_YEAR inclusive gives 251 items. Every wheel built here is cyclic and
		 // shares scrollListener.
		 for (int i = BEGIN_YEAR; i <= END_YEAR; i++) {
			 DateItemEntity dateItemEntity = new DateItemEntity();
			 dateItemEntity.setName(""+i);
			 yearItems.add(dateItemEntity);
			 year.setViewAdapter(new ListWheelAdapter(context,yearItems));
         }
		 year.setCyclic(true);
		 year.addScrollingListener(scrollListener);
		 month = (WheelView) view.findViewById(ResourceUtil.getId(context, "month")); 
		 List<DateItemEntity> monthItems = new ArrayList<DateItemEntity>();
		 // Month items are 1 to 12, so index 0 is January.
		 for (int i = 1; i < 13; i++) {
			 DateItemEntity dateItemEntity = new DateItemEntity();
			 dateItemEntity.setName(""+i);
			 monthItems.add(dateItemEntity);
			 month.setViewAdapter(new ListWheelAdapter(context,monthItems));
         }
		 month.setCyclic(true);
		 month.addScrollingListener(scrollListener);
		 day = (WheelView) view.findViewById(ResourceUtil.getId(context, "day")); 
		 initDay(n_year, n_month);
		 List<DateItemEntity> dayItems = new ArrayList<DateItemEntity>();
		 for (int j = 1; j <=getDay(n_year, n_month); j++) {
			 DateItemEntity dateItemEntity = new DateItemEntity();
			 dateItemEntity.setName(""+j);
			 dayItems.add(dateItemEntity);
			 day.setViewAdapter(new ListWheelAdapter(context,dayItems));
         }
		 day.setCyclic(true);
		 day.addScrollingListener(scrollListener);
		 hour = (WheelView) view.findViewById(ResourceUtil.getId(context, "hour"));
		 hour.setCyclic(true);
		 hour.addScrollingListener(scrollListener);
		 List<DateItemEntity> hourItems = new ArrayList<DateItemEntity>();
		 // Hours are labelled 1 to 24, so a label is its index plus one.
		 for (int i = 1; i <= 24; i++) {
			 DateItemEntity dateItemEntity = new DateItemEntity();
			 dateItemEntity.setName(""+i);
			 hourItems.add(dateItemEntity);
			 hour.setViewAdapter(new ListWheelAdapter(context,hourItems));
         }
		 
		 min = (WheelView) view.findViewById(ResourceUtil.getId(context, "min"));
		 min.setCyclic(true);
		 min.addScrollingListener(scrollListener);
		 List<DateItemEntity> minItems = new ArrayList<DateItemEntity>();
		 // Minutes are labelled 1 to 59, again index plus one.
		 for (int i = 1; i <= 59; i++) {
			 DateItemEntity dateItemEntity = new DateItemEntity();
			 dateItemEntity.setName(""+i);
			 minItems.add(dateItemEntity);
			 min.setViewAdapter(new ListWheelAdapter(context,minItems));
         }
		 
		// The year index comes from Calendar's calendar year minus BEGIN_YEAR; the other indices
		// come from the Date fields read above, shifted to zero-based.
		initCurrentSelect(Calendar.getInstance().get(Calendar.YEAR)-BEGIN_YEAR, n_month - 1, n_day, n_hour, n_min);
		return view;
	}
	
	/**
	 * Takes wheel indices, not calendar values, so callers convert before calling.
	 */
	public void initCurrentSelect(int current_year, int current_month, int current_day, int current_hour, int current_min){
		year.setCurrentItem(current_year);
		month.setCurrentItem(current_month);
		day.setCurrentItem(current_day);
		hour.setCurrentItem(current_hour);
		min.setCurrentItem(current_min);
	}
	
	/**
	 * Hides the wheels the mode does not use and picks the format sent with the callback. The hour
	 * wheel counts 1 to 24, so the hour is the 24-hour field "HH".
	 */
	public void dealDateMode() {
		// Date mode hides hour and minute and time mode hides the three date wheels. Any other
		// mode, datetime included, leaves visibility as it is and formats both date and time.
		if("date".equals(dateMode)){
			min.setVisibility(View.GONE);
			hour.setVisibility(View.GONE);
			dateFormat = "yyyy-MM-dd";
		}else if("time".equals(dateMode)){
			dateFormat = "HH:mm";
			year.setVisibility(View.GONE);
			month.setVisibility(View.GONE);
			day.setVisibility(View.GONE);
		}else{
			dateFormat = "yyyy-MM-dd HH:mm";
		}
	}
	/**
	 * 算出指定的年月最大有多少天
	 */
	private int getDay(int year, int month) {
		int day = 30;
		// Gregorian leap rule: 2000 is a leap year, but 1900 is not, since it divides by 100 and
		// not by 400.
		boolean flag = year % 4 == 0 && year % 100 != 0 || year % 400 == 0;
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			day = 31;
			break;
		case 2:
			day = flag ? 29 : 28;
			break;
		// Covers April, June, September and November, and also any month number outside 1 to 12.
		default:
			day = 30;
			break;
		}
		return day;
	}
	/**
	 * Replaces the day wheel's adapter with items from 1 up to the month's length.
	 */
	private void initDay(int current_year, int current_month){
		List<DateItemEntity> dayItems = new ArrayList<DateItemEntity>();
		 for (int j = 1; j <= getDay(current_year, current_month); j++) {
			 DateItemEntity dateItemEntity = new DateItemEntity();
			 dateItemEntity.setName(""+j);
			 dayItems.add(dateItemEntity);

			 day.setViewAdapter(new ListWheelAdapter(context,dayItems));
         }
	}
}
