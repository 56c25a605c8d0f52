/*
 * Draws one year as a custom View: a year title, a divider line, and a 4-by-3 grid of months whose
 * days are laid out by weekday, with today circled and days that have events underlined in red.
 * onDraw recomputes every dp-based size, then draws title, divider, months and the click highlight
 * in that order. Many sizes and the year key are static, so all instances share them. Touch
 * handling is split: setClickedMonth maps a point to a 0-based month index, drawClick shades that
 * cell, and clearClickedMonth resets it to -1.
 */
package com.peldelia.emp.client.core.yearcalendar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.peldelia.emp.client.uitl.ResourceUtil;
import com.peldelia.emp.client.uitl.Tools;

import java.util.ArrayList;
import java.util.HashMap;

public class SimpleYearView extends View {


	Paint mPaint;
	private static String TAG = "SimpleYearView";
	
	private static int monthTextColor;
	private int dividerColor;
	private static int monthDayTextColor = Color.BLACK;
	private static int yearTextColor = Color.BLACK;
	
	// View dimension pixels
	private static int mWidth; // This is set when onSizeChanged() is called
	/**
	 * Height is fixed at 600 dp by the constructors and reported from onMeasure whatever height
	 * the parent offers.
	 */
	private static int mHeight = 1080;
	
	// Alpha value for the click highlight
	private static final int mClickedAlpha = 128;
	
	public static final String VIEW_PARAMS_SELECTED_MONTH = "selected_month";
    public static final String VIEW_PARAMS_YEAR = "year";
    
    protected static final int DEFAULT_SELECTED_MONTH = -1;
    protected int mSelectedMonth = -1;

    private static int yearTextSize=40;
    private static int monthTextSize = 30;
    private static int dayHeight=30;
    private static int dayWidth=30;
    private static int monthDayTextSize = 16;
    private static int selectDayCircleRadius = 11;
    private static int startYearX = 25;//定义显示年份的起始X
    private static int startYearY = 55;//定义显示时间文本的起始Y
    private int startMonthX = startYearX;
    private int startMonthY = startYearY+60;
    /**
     * Top edge of the first month row: the label baseline minus the label text size, used for
     * hit-testing and the highlight rectangle.
     */
    private int startMonthOffsetY = startMonthY - monthTextSize;
	protected int mMonthOutlineColor;//今天所在月份的背景颜色
    private int mClickedMonthColor;//当前所点击的月份的背景颜色;
    private static int monthHeight = 250;//每个月份的高度
    private static int monthWidth;//每个月份的宽度mWidth - startMonthX)/3
    
    private String mTimeZone = Time.getCurrentTimezone();
    private Context context;
    Time mTodayTime;
    protected boolean mHasSelectedMonth = false;
    protected int mSelectedLeft = -1;
    protected int mSelectedRight = -1;
    protected int mSelectedTop = -1;
    protected int mSelectedBottom = -1;
    protected Rect r = new Rect();
    protected Paint p = new Paint();
    
	/**
	 * Year key for the events map; callers set it, and drawMonthDay reads it instead of
	 * mTodayTime.year.
	 */
	public static int CALENDAR_YEAR;
    //保存有事件的日期
    private HashMap<String,ArrayList> events=new HashMap<String,ArrayList>();
	/**
	 * mTodayTime stays null here until setYearParams runs, so that call is needed before the first
	 * draw.
	 */
	public SimpleYearView(Context context) {
        super(context);
        Resources resource = context.getResources();
        mPaint = new Paint();
        this.context=context;
        mMonthOutlineColor = resource.getColor(ResourceUtil.getColorId(context, "mini_month_today_outline_color"));
        mClickedMonthColor = resource.getColor(ResourceUtil.getColorId(context, "month_clicked_background_color"));
        monthTextColor=resource.getColor(ResourceUtil.getColorId(context, "main_theme_color"));
        dividerColor=resource.getColor(ResourceUtil.getColorId(context, "divider_color"));
        mHeight=Tools.dip2px(context, 600);
    }
	public SimpleYearView(Context context,Time time) {
        super(context);
        mPaint = new Paint();
        this.mTodayTime=time;
        this.context=context;
        mHeight=Tools.dip2px(context, 600);
    }
	public SimpleYearView(Context context, AttributeSet attr) {
		super(context, attr);
		this.context = context;
		mPaint = new Paint();   
		mTodayTime = new Time(mTimeZone);
		mTodayTime.setToNow();
		mHeight=Tools.dip2px(context, 600);
	}
	
	/**
	 * Resets the drawn year to January 1 of params["year"] and keeps params as the view tag;
	 * mHasSelectedMonth is true only when a selected month other than -1 was passed in now or
	 * earlier.
	 */
	public void setYearParams(HashMap<String, Integer> params) {
        mTodayTime = new Time(mTimeZone);
        mTodayTime.set(1, 0, params.get(VIEW_PARAMS_YEAR));
        setTag(params);
        if (params.containsKey(VIEW_PARAMS_SELECTED_MONTH)) {
            mSelectedMonth = params.get(VIEW_PARAMS_SELECTED_MONTH);
        }
        mHasSelectedMonth = mSelectedMonth == DEFAULT_SELECTED_MONTH ? false : true;
    }
	
	@Override
	public void onDraw(Canvas canvas) {
		// Sizes are recalculated from dp on every draw, so layout follows the screen density
		// whatever the field initializers hold.
		dealCommonSize(getWidth(),getHeight());
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
		drawYear(canvas, mPaint, mTodayTime);
		drawDivider(canvas,mPaint);
		drawTwelveMonths(canvas, mPaint, mTodayTime);
		drawClick(canvas);
	}

	/**
	 * 计算手机dp和px的比例，保证手机和平板尺寸的统一，单位定在dp
	 * @param width
	 * @param height
	 */
	private void dealCommonSize(int width, int height) {
		// With base 12 and base2 8: year at x 12 dp, y 22 dp; month labels start at 52 dp with 12
		// dp text, so the grid top is 40 dp; rows are 125 dp, day cells 15 dp, year text 18 dp,
		// day text 8 dp.
		int base = 12;
		int base2 = 8;
		startYearX=Tools.dip2px(context, base);
		startYearY=Tools.dip2px(context, base+base2+2);
		startMonthX = startYearX;
	    startMonthY = startYearY+Tools.dip2px(context, base+base2+base-2);
	    monthTextSize=Tools.dip2px(context, base);
	    startMonthOffsetY = startMonthY - monthTextSize;
	    monthHeight=Tools.dip2px(context, 125);
	    dayWidth=Tools.dip2px(context, 15);
	    dayHeight=Tools.dip2px(context, 15);
	    selectDayCircleRadius=Tools.dip2px(context, 7);
	    yearTextSize=Tools.dip2px(context, base+base2-2);
	    monthDayTextSize=Tools.dip2px(context, base-base2+4);
	}

	private void drawYear(Canvas canvas, Paint paint, Time todayTime) {
		mPaint.setColor(yearTextColor);
		mPaint.setTextSize(yearTextSize);
		canvas.drawText(String.format("%d年",todayTime.year), startYearX, startYearY, mPaint);
	}
	private void drawDivider(Canvas canvas,Paint paint) {
		mPaint.setColor(dividerColor);
		int start = startYearY +Tools.dip2px(context, 8);
		canvas.drawLine(startYearX, start, mWidth, start, mPaint);
	}
	private void drawTwelveMonths(Canvas canvas, Paint paint, Time todayTime) {
		// Row runs 1 to 4 and column 1 to 3, giving monthIndex 1 to 12, e.g. row 2, column 3 gives
		// 6; day numbers start 15 dp below the month label.
		Time today = new Time();
        today.setToNow();
        for(int month=1;month<=4;month++){
        	for(int index=1;index<=3;index++){
        		int monthIndex=((month-1)*3+index);
        		int monthStartX = startMonthX + (index-1)*monthWidth;
                int monthStartY = startMonthY + (month-1)*monthHeight;
                drawMonth(canvas, paint, monthIndex, monthStartX, monthStartY);
                // Moves the shared mTodayTime to the 1st of each month in turn so drawMonthDay can
                // read that month's length; the year is unchanged.
                todayTime.set(1, monthIndex-1, todayTime.year);
                boolean hasToday = (today.month==(monthIndex-1)&&today.year==todayTime.year)?true:false;
                drawMonthDay(canvas, paint, todayTime, monthStartX, monthStartY+Tools.dip2px(context, 15), hasToday, today.monthDay,monthIndex);
        	}
        }
	}

	private void drawMonth(Canvas canvas, Paint paint, int month, int startX, int startY) {
		mPaint.setColor(monthTextColor);
		mPaint.setTextSize(monthTextSize);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
		canvas.drawText(String.format("%d月",month), startX, startY, mPaint);
	}

	/**
	 * 
	 * @param canvas
	 * @param paint
	 * @param time
	 * @param startX
	 * @param startY
	 * @param isToday
	 * @param day
	 * @param monthNumber
	 */
	private void drawMonthDay(Canvas canvas, Paint paint, Time time,int startX, int startY, boolean isToday, int day,int monthNumber) {
		mPaint.setColor(monthDayTextColor);
		mPaint.setTextSize(monthDayTextSize);
		mPaint.setAntiAlias(true);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
		int j = 1;
        int p = 1;
        ArrayList<String> monthDays=events.get(CALENDAR_YEAR+"");
		for (int i = 1; i <= 31;i++) {
			// j is the weekday column (0 is Sunday) and p the week row; after day 1, j just steps
			// forward modulo 7.
			j = i <= 1 ? i : (j + 1) % 7;
			if (i <= time.getActualMaximum(Time.MONTH_DAY)) {
				if (i == 1) {
					// normalize fills weekDay for the 1st, which fixes the column of the first
					// day.
					time.set(i, time.month, time.year);
					time.normalize(true);
					j = time.weekDay;
				}
				// A Sunday after day 1 starts a new row, e.g. if the 1st is a Saturday, day 2 goes
				// to row 2, column 0.
				if (j == 0){
					if(i==1){
					}else{
					 p++; 
					}
				}
				int daysStartX = startX + (j * dayWidth);
				int daysStartY = startY + ((p-1) * dayHeight);
				if (isToday && day == i) {
					mPaint.setColor(monthTextColor);
					canvas.drawCircle(daysStartX + Tools.dip2px(context, 5), daysStartY - Tools.dip2px(context, 3), selectDayCircleRadius, mPaint);
					mPaint.setColor(Color.WHITE);
				} else {
					mPaint.setColor(monthDayTextColor);
				}
				// One-digit numbers move 4 px right so they sit near the middle of their cell.
				if(i<10){
					daysStartX=daysStartX+4;
				}
				canvas.drawText(i + "", daysStartX, daysStartY, mPaint);
				// paint is the same mPaint object passed down from onDraw, so this sets red for
				// the underline; the next day resets the colour before drawing text.
				paint.setColor(Color.RED);
				// A day counts as an event when the list for CALENDAR_YEAR holds its MM-dd key;
				// the underline runs 2 dp below the baseline, wider for two digits.
				if(monthDays!=null&&monthDays.contains(getMonthDay(monthNumber,i))){
					if(i<10){
						int wide = Tools.dip2px(context, 2);
						int width = Tools.dip2px(context, 8);
						canvas.drawLine(daysStartX-wide, (daysStartY+wide), (daysStartX+width), (daysStartY+wide), paint);	
					}else{
						int wide = Tools.dip2px(context, 2);
						int width = Tools.dip2px(context, 10);
						canvas.drawLine(daysStartX-wide, (daysStartY+wide), (daysStartX+width), (daysStartY+wide), paint);
					}
				}
			} else {
				break;
			}
		}
	}
	
	/**
	 * Builds a zero-padded MM-dd key, e.g. month 3, day 5 gives 03-05.
	 */
	private String getMonthDay(int monthNumber, int i) {
		StringBuffer sb=new StringBuffer();
		if(monthNumber<10){
			sb.append("0");
		}
		sb.append(monthNumber);
		sb.append("-");
		if(i<10){
			sb.append("0");
		}
		sb.append(i);
		return sb.toString();
	}
	public Time getMonthFromLocation(float x, float y) {
        int startX = startMonthX;
        //不在月份区域内则返回null
        if (x <= startX || x >= startX+monthWidth*3|| y <= startMonthOffsetY || y >= startMonthOffsetY+monthHeight*4) {
            return null;
        }
        // Row is 0 to 3 and column 1 to 3; e.g. 130 dp below the grid top and 1.5 month widths
        // across gives row 1, column 2, month 5, returned as Time month 4.
        int monthY=(int)(y-startMonthOffsetY)/monthHeight;
        int monthX=((int)(x - startX)/monthWidth)+1;
        int month = monthX+monthY*3;
        Log.v(TAG, "month:"+month);
        Time time = new Time(mTimeZone);
        time.set(1, month-1, mTodayTime.year);
        return time;
    }
	protected Rect getClickPositionsRect(){
		if(mClickedMonthIndex!=-1){
			// Column is index modulo 3 and row is index divided by 3, the reverse of
			// getMonthFromLocation, e.g. index 4 gives column 1, row 1.
			int startX = startMonthX + monthWidth*(mClickedMonthIndex%3);
	        int startY = startMonthOffsetY + monthHeight*(mClickedMonthIndex/3);
	        return new Rect(startX, startY, startX+monthWidth, startY+monthHeight);
		}
		return new Rect(0, 0, 0, 0);
	}
	
	private void drawClick(Canvas canvas) {
        // Draw a highlight on the month that the user clicked on
        if (mClickedMonthIndex != -1) {
            // setColor also replaces alpha, so the half-transparent alpha is set after it and the
            // old alpha is restored once the rectangle is drawn.
            int alpha = p.getAlpha();
            p.setColor(mClickedMonthColor);
            p.setAlpha(mClickedAlpha);
            r = getClickPositionsRect();
            canvas.drawRect(r, p);
            p.setAlpha(alpha);
        }
    }
	
	
	/**
	 * 0-based month of the current press, or -1 when none is marked.
	 */
	private int mClickedMonthIndex = -1;
	public void clearClickedMonth() {
        mClickedMonthIndex = -1;
        invalidate();
    }
	public void setClickedMonth(float x, float y) {
        Time time = getMonthFromLocation(x, y);
        // Outside the months nothing changes
        if (time != null) {
            mClickedMonthIndex=time.month;
        }
        Log.v(TAG, "mClickedMonthIndex:"+mClickedMonthIndex);
        invalidate();
    }
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int paddedWidth = MeasureSpec.getSize(widthMeasureSpec);
		mWidth = paddedWidth;
		// Available width less the left margin, split into three columns; it uses startMonthX as
		// set by the last draw.
		monthWidth = (mWidth - startMonthX)/3;
		setMeasuredDimension(paddedWidth, mHeight);
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Invoked after onMeasure determines the size based on set visibility.
		// This is where we'll actually save the size of the view
		mWidth = w;
		monthWidth = (mWidth - startMonthX)/3;
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	public int getmClickedMonthIndex(){
		return mClickedMonthIndex;
	}
	/**
	 * Returns the live map; callers put a list of MM-dd strings under a year string and must
	 * invalidate to redraw.
	 */
	public HashMap<String, ArrayList> getEvents() {
		return events;
	}
	
}
