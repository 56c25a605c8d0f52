/*
 * Wraps a SimpleYearView as a native panel widget and turns touches on it into month-click
 * callbacks. render must run first: it builds the view, sets the shared static CALENDAR_YEAR to
 * the current year and registers this object as the touch listener. setYear and setEventsDate both
 * use the same view and static year, so event dates are filed under whichever year was set last.
 */
package com.peldelia.emp.client.core.yearcalendar;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.baseui.NativePanel;
import com.peldelia.emp.client.uitl.Tools;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class NativeYearCalendar extends NativePanel implements OnTouchListener{
	private static final long serialVersionUID = 1L;
	private SimpleYearView yearView = null;
	/**
	 * These coordinates are static, so every instance shares them; ACTION_DOWN stores the press
	 * point and ACTION_UP compares against it.
	 */
	private static int downX =0;
	private static int downY = 0;
	private static int upX = 0;
	private static int upY = 0;
	public NativeYearCalendar(BaseActivity context) {
		super(context);
	}

	@Override
	public void creatUi() {
		super.creatUi();
	}

	@Override
	public void render() {
		super.render();
		yearView = new SimpleYearView(context);	
		HashMap<String, Integer> params=new HashMap<String, Integer>();
		Date date=new Date();
		// Date.getYear counts from 1900, so 1900 is added to get the calendar year; the events map
		// is looked up by this static value.
		SimpleYearView.CALENDAR_YEAR=date.getYear()+1900;
		params.put("year", date.getYear()+1900);
		yearView.setYearParams(params);
		setNativeWidget(yearView);
		getNativeWidget().setOnTouchListener(this);
	}
	public void setYear(String value){
		if(Tools.isStrEmpty(value)){
			return;
		}
		HashMap<String, Integer> params=new HashMap<String, Integer>();
		params.put("year", Integer.parseInt(value));
		SimpleYearView.CALENDAR_YEAR=Integer.parseInt(value);
		yearView.setYearParams(params);
	}
	public void setEventsDate(String value){
		if(Tools.isStrEmpty(value)){
			return;
		}
		// Strips one character from each end of the whole value and of each piece, e.g.
		// ["03-05","03-12"] becomes the list 03-05, 03-12, matching the MM-dd keys built by
		// getMonthDay.
		value=value.substring(1, value.length()-1);
		String[] days=value.split(",");
		ArrayList monthDays=new ArrayList();
		for(int i=0;i<days.length;i++){
			monthDays.add(days[i].substring(1, days[i].length()-1));
		}
		yearView.getEvents().put(SimpleYearView.CALENDAR_YEAR+"", monthDays);
		yearView.invalidate();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			yearView.setClickedMonth(event.getX(), event.getY());
			downX=(int)event.getX();
			downY=(int)event.getY();
			break;
		case MotionEvent.ACTION_CANCEL:
			yearView.clearClickedMonth();
			break;
		case MotionEvent.ACTION_UP:
			
			upX=(int)event.getX();
			upY=(int)event.getY();
			// A release more than 30 px from the press on either axis counts as a drag, so no
			// callback is sent.
			if(upX-downX>30||upY-downY>30||downX-upX>30||downY-upY>30){
				yearView.clearClickedMonth();
				break;
			}
			// The view's month index is 0-based, so +1 reports 1 to 12, or 0 when no month is
			// marked.
			EventManager.callBack(context, getModelId() + "onMonthClick", yearView.getmClickedMonthIndex()+1,"");
			yearView.clearClickedMonth();
			break;
		}
		// Consuming every event keeps ACTION_UP coming to this listener after ACTION_DOWN.
		return true;
	}
}
