/*
 * Implements a date input widget on top of NativeInputText: checkedValue holds the value, getValue
 * returns it, and setValue mirrors it into the EditText. showDialog opens a platform date picker
 * seeded from checkedValue, and its listener writes the picked day back through setValue as
 * yyyy-MM-dd. render first reformats the stored value with the displayFormat property, then runs
 * the parent render and reloads checkedValue from the "value" property. show offers a second
 * picker built by createView from scrolling wheels for year, month, day, hour and minute.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.datepicker.DateItemEntity;
import com.peldelia.emp.client.core.datepicker.ListWheelAdapter;
import com.peldelia.emp.client.core.datepicker.OnWheelScrollListener;
import com.peldelia.emp.client.core.datepicker.WheelView;
import com.peldelia.emp.client.core.nativemodel.other.MyDialog;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.ResourceUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 
 * [Native][emp-date]
 */
public class NativeDate extends NativeInputText {
	
	private static final long serialVersionUID = -4040687846335482182L;

	private static final int BEGIN_YEAR =1900;
	private static final int END_YEAR = 2150;
	
	/**
	 * Empty or null input is stored as an empty string. After setDisplayFormat it holds text in
	 * the display format, so it is not always yyyy-MM-dd.
	 */
	private String checkedValue=null;
	private WheelView year;
	private WheelView month;
	private WheelView day;
	private WheelView min;
	private WheelView sec;
	/**
	 * Shared by showDialog, which seeds it from checkedValue, and by the date listener, which
	 * overwrites its year, month and day before formatting it.
	 */
	private Calendar cal = Calendar.getInstance();
	private String displayFormat = "yyyy-MM-dd";
	//基础格式
	DateFormat baseForame = new SimpleDateFormat("yyyy-MM-dd");
	SimpleDateFormat simpleDateFormat=null;

	public NativeDate(BaseActivity context) {
		super(context);
		setType("emp-date");
	}
	/**
	 * 为控件赋值
	 */
	@Override
	public void setValue(String value) {
		 
	        // A null value only resets checkedValue and returns early, so the EditText keeps
	        // whatever text it already shows.
	        if(value==null){
	        	
	        	checkedValue="";
	        	return;
	        }else if("".equals(value)){
	        	checkedValue="";
	        	
	        }
	        // An empty string falls through to here, so the EditText is cleared. The cast throws
	        // ClassCastException if the native widget is not an EditText.
	        checkedValue=value;
				EditText editText = (EditText)getNativeWidget();
				editText.setText(value);
	}
	
	/**
	 * 弹出对话框
	 * @param args 参数暂定为空
	 */
	public void show(String args){
		MyDialog  customDialog = new MyDialog(context);
		FrameLayout.LayoutParams rl = new FrameLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// The wheel view is sized to wrap its content, and touching outside the dialog cancels it
		// without storing anything.
		customDialog.setView(createView(), "CustomDialog", rl);
		Dialog dialog = customDialog.create("CustomDialog");
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		
	}
	public View createView(){
		// Seeds the wheels from the current time, not from checkedValue; Calendar months are
		// zero-based, hence the plus one.
		Calendar c=Calendar.getInstance();
		int y=c.get(Calendar.YEAR);
		int m=c.get(Calendar.MONTH)+1;
		int d=c.get(Calendar.DAY_OF_MONTH);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view =inflater.inflate(ResourceUtil.getLayoutId(context, "wheel_date_picker"), null);
		
		// 年
        year = (WheelView) view.findViewById(ResourceUtil.getId(context, "year"));
        
        List<DateItemEntity> yearList = new ArrayList<DateItemEntity>();
        // A year's item index is the year minus BEGIN_YEAR, e.g. 2024 sits at index 124. After the
        // loop the adapter lists all 251 years from 1900 to 2150.
        for (int i = BEGIN_YEAR; i <= END_YEAR; i++) {
        	DateItemEntity item = new DateItemEntity();
        	item.setName(i+"");
        	yearList.add(item);
        	year.setViewAdapter(new ListWheelAdapter(context, yearList));
        }
        year.setCyclic(true);// 可循环滚动
        year.addScrollingListener(scrollListener);
        
        
        // 月
        month = (WheelView) view.findViewById(ResourceUtil.getId(context, "month"));
        List<DateItemEntity> monthList = new ArrayList<DateItemEntity>();
        for (int i = 1; i < 13; i++) {
        	DateItemEntity item = new DateItemEntity();
        	item.setName(i+"");
        	monthList.add(item);
        	month.setViewAdapter(new ListWheelAdapter(context, monthList));
        }
        month.setCyclic(true);
        month.addScrollingListener(scrollListener);
        
     // 日
        day = (WheelView) view.findViewById(ResourceUtil.getId(context, "day"));
        initDay(y,m);
        List<DateItemEntity> dayList = new ArrayList<DateItemEntity>();
        // The day count comes from getDay for the current year and month, e.g. 30 items in April
        // and 29 in February 2024.
        for (int i = 1; i <= getDay(y, m); i++) {
        	DateItemEntity item = new DateItemEntity();
        	item.setName(i+"");
        	dayList.add(item);
        	day.setViewAdapter(new ListWheelAdapter(context, dayList));
        }
        day.setCyclic(true);
        day.addScrollingListener(scrollListener);
	     // 时
        min = (WheelView) view.findViewById(ResourceUtil.getId(context, "hour"));
        List<DateItemEntity> minList = new ArrayList<DateItemEntity>();
        // Labels start at 1, so item index i shows the number i plus 1.
        for (int i = 1; i <= 24; i++) {
        	DateItemEntity item = new DateItemEntity();
        	item.setName(i+"");
        	minList.add(item);
        	min.setViewAdapter(new ListWheelAdapter(context, minList));
        }
        min.setCyclic(true);
        min.addScrollingListener(scrollListener);
        
	     // 分
        sec = (WheelView) view.findViewById(ResourceUtil.getId(context, "min"));
        List<DateItemEntity> secList = new ArrayList<DateItemEntity>();
        for (int i = 1; i <= 59; i++) {
        	DateItemEntity item = new DateItemEntity();
        	item.setName(i+"");
        	secList.add(item);
        	sec.setViewAdapter(new ListWheelAdapter(context, secList));
        	
        }
        sec.setCyclic(true);
        
      //初始值
		year.setCurrentItem(y - BEGIN_YEAR);
		month.setCurrentItem(m - 1);
		day.setCurrentItem(d - 1);
        
		return view;

		
	}
	OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
		}

		public void onScrollingFinished(WheelView wheel) {
			// Turns wheel indexes back into calendar numbers: year index 124 gives 2024 and month
			// index 2 gives March (3).
			int year_num = year.getCurrentItem() + BEGIN_YEAR;
			int month_num = month.getCurrentItem() + 1;
			// 重新设置日
			initDay(year_num, month_num);
			Log4j.debug("date","测试"+year_num+","+month_num);
	
		}
	};
	private void initDay(int year, int month) {
	}
	private int getDay(int year, int month) {
		// February gets 29 days when the year divides by 4, so getDay(2024, 2) is 29 and
		// getDay(2023, 2) is 28.
		int flag = year % 4 == 0 ? 1 : 0;
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			return 31;
		case 2:
			return flag == 1 ? 29 : 28;
		case 4:
		case 6:
		case 9:
		case 11:
		default:
			return 30;
		}
	}
	private DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() { 
    	public void onDateSet(DatePicker datePicker, int year,int month, int day) { 
    		// The month arrives zero-based from the picker and goes straight into Calendar.MONTH,
    		// which is also zero-based, so no adjustment is needed.
    		cal.set(Calendar.YEAR, year);
    		cal.set(Calendar.MONTH, month);
    		cal.set(Calendar.DAY_OF_MONTH, day);    
    		setValue(new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime()));
    	} 
	}; 
    /**
     * The dialog opens at checkedValue's date; if it does not parse as yyyy-MM-dd, at the current
     * time. The method always returns an empty string.
     */
    public String showDialog(String args) { 
    	Date date = new Date();
		try{
			date  = baseForame.parse(checkedValue);
		}catch(ParseException e){
			// 解析失败时沿用当前日期
		}
		cal.setTime(date);
    	new MyDatePickerDialog( 
    	        context,
    	        listener, 
    	        cal.get(Calendar.YEAR), 
    	        cal.get(Calendar.MONTH), 
    	        cal.get(Calendar.DAY_OF_MONTH)//显示的保存的日期,其中月份取值会比设定值少1 
    	        ).show(); 
    	return "";
    }

	public void setDisplayFormat(String format) {
		if (format != null && !"".equals(format)) {
			displayFormat = format;
			// Re-renders the current value in the new pattern: "2024/03/05" with format
			// "dd.MM.yyyy" becomes "05.03.2024". A value that fails to parse, such as an empty
			// string, is passed on unchanged.
			String date = checkedValue;
			if (format != null && date != null) {
				try {
					date = new SimpleDateFormat(format)
							.format(stringToDate(checkedValue));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			displayFormat = format;
		// A null checkedValue reaches setValue as null, which stores an empty string and leaves
		// the text field alone.
		setValue(date);
		}
	}
	class MyDatePickerDialog extends DatePickerDialog { 
	    public MyDatePickerDialog( 
	    		Context context, 
	            OnDateSetListener callBack, 
	            int year, 
	            int monthOfYear, 
	            int dayOfMonth){ 
	        super(context,callBack,year,monthOfYear,dayOfMonth); 
	         
	        // The dialog itself is the positive button's listener, so "设置" goes through
	        // DatePickerDialog's own click handling to reach the date listener. "取消" has no
	        // listener and only closes the dialog.
	        this.setButton("设置", (DialogInterface.OnClickListener)this); 
	        this.setButton2("取消", (DialogInterface.OnClickListener)null); 
	    } 
	    /**
	     * Left empty so that closing the dialog runs none of DatePickerDialog's own onStop logic.
	     */
	    @Override 
	    protected void onStop() { 
	    } ; 
	}
	public static Date stringToDate(String date) throws ParseException {
		String myDate = date.trim();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		// The separator picks the pattern: "2024/03/05" uses yyyy/MM/dd, anything else uses
		// yyyy-MM-dd. A null argument throws NullPointerException at trim.
		if (myDate.indexOf("/") > -1) {
			simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
		} else if (myDate.indexOf("-") > -1) {
			simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		}
		return simpleDateFormat.parse(myDate);
	}

	@Override
	public String getValue() {
		return checkedValue;
	}
	
	@Override
	public void render() {
		getProperty("displayFormat");
		// Runs before checkedValue is loaded from the "value" property, so it reformats whatever
		// value the widget already held.
		setDisplayFormat(getProperty("displayFormat"));
		if(displayFormat==null)
			displayFormat = "yyyy-MM-dd";
		simpleDateFormat  = new SimpleDateFormat(displayFormat);
		
		super.render();
		// Replaces any reformatted value with the raw "value" property, and setValue then shows it
		// as given.
		checkedValue= getProperty("value");
		this.setValue(checkedValue);
	}

}
