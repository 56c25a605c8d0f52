/*
 * Writes and deletes events in the device calendar through the Calendar content provider for a
 * script bridge, and reports back through EventManager callbacks named funcId plus "Success" or
 * "Fail". saveContactEvent and removeContactEvent unpack the "timezoneEvent" object from a JSON
 * parameter and pass its fields to writeEvent and delEvent. writeEvent picks the last calendar
 * row, creating a calendar through initCalendars when none exists, then inserts the event and a
 * reminder tied to the new event id. delEvent scans the events and deletes the first one whose
 * title, location, start and end match the given strings.
 */
package com.peldelia.emp.client.core.nativeAbility;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.component.bridge.BaseBridge;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeZoneBridge extends BaseBridge{
    /**
     * Raw provider URIs used for the calendar query, the event insert and scan, and the reminder
     * insert; initCalendars uses CalendarContract.Calendars.CONTENT_URI instead.
     */
    private static String calanderURL = "content://com.android.calendar/calendars"; 
    private static String calanderEventURL = "content://com.android.calendar/events"; 
    private static String calanderRemiderURL = "content://com.android.calendar/reminders";
    ContentResolver resolver;
    boolean is24 = android.text.format.DateFormat.is24HourFormat(getContext());
    
    public TimeZoneBridge(BaseActivity context) {
	super(context);
	resolver = context.getContentResolver();
    }

    /**
     * Only success is reported on this path: writeEvent sends funcId+"Success" after both inserts
     * and never sends "Fail", so an exception from the provider or from number parsing propagates
     * to the caller.
     */
    public void saveContactEvent(JSONObject bridgeParam){
	JSONObject timezoneEvent = bridgeParam.getJSONObject("timezoneEvent");
	String funcId = bridgeParam.getString("funcId");
	String title = timezoneEvent.getString("title");
	String description = timezoneEvent.getString("description");
	String eventLocation = timezoneEvent.getString("eventLoaction");
	String startTime = timezoneEvent.getString("startTime");
	String endTime = timezoneEvent.getString("endTime");
	String minutes = timezoneEvent.getString("minutes");
	
	writeEvent(funcId, title, description, eventLocation, startTime, endTime, minutes);
	
    }
    
    private void requestMyGroupPermissions(){
    }
    
    
    /**
     * Inserts a calendar row as a sync adapter, because the Calendars table accepts inserts only
     * when CALLER_IS_SYNCADAPTER is true and the URI carries the same account name and type as the
     * values. Any failure is only printed, so writeEvent learns of it only by querying again.
     */
    private void initCalendars(String funcId) {  
    	TimeZone mTimeZone = TimeZone.getDefault();  
 
        ContentValues value = new ContentValues();  
        value.put(CalendarContract.Calendars.NAME, "emp");  
  
        value.put(CalendarContract.Calendars.ACCOUNT_NAME, "calendar-owner@mail.example");  
        value.put(CalendarContract.Calendars.ACCOUNT_TYPE,  
                "com.android.exchange");  
        value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "emp");  
        value.put(CalendarContract.Calendars.VISIBLE, 1);  
        value.put(CalendarContract.Calendars.CALENDAR_COLOR, -9206951);  
        value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL,  
                CalendarContract.Calendars.CAL_ACCESS_OWNER);  
        value.put(CalendarContract.Calendars.SYNC_EVENTS, 1);  
        // The new calendar takes the device default time zone at the moment it is created.
        value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, mTimeZone.getID());  
        value.put(CalendarContract.Calendars.OWNER_ACCOUNT, "calendar-owner@mail.example");  
        value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);  
  
        Uri calendarUri = CalendarContract.Calendars.CONTENT_URI;  
        calendarUri = calendarUri.buildUpon().appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")  
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME,  
                        "calendar-owner@mail.example")  
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE,  
                        "com.android.exchange")  
                .build();  
        try{
		getContext().getContentResolver().insert(calendarUri, value);
        } catch(Exception e){
        	e.printStackTrace();
        }
    }
    
    //获取日历账户 没有时创建账户
    public void writeEvent(String funcId, String title, String description,
	    String location, String startTime, String endTime, String minutes) {
	
	String calId = "";
	//获取账户
	Cursor calCursor = getContext().getContentResolver().query(Uri.parse(calanderURL),null, null,  null, null);
	// When calendar rows exist, the last one returned by the provider is used, so on a device with
	// several calendars the event goes to that row.
	if(calCursor.getCount() > 0) {
	    calCursor.moveToLast();
	    calId = calCursor.getString(calCursor.getColumnIndex(CalendarContract.Calendars._ID));
	} else {
	    //先创建日历账户；
	    initCalendars(funcId);
	   
	    // Queries again after creation; if the result is still empty, calId stays "" and the event
	    // is inserted with that calendar_id.
	    Cursor cursor = getContext().getContentResolver().query(Uri.parse(calanderURL),null, null,  null, null);
	    if(cursor.getCount() > 0) {
		cursor.moveToLast();
		calId = cursor.getString(cursor.getColumnIndex(CalendarContract.Calendars._ID));
	    }
	}

	// Both times must match this pattern down to the minute, with a 24-hour hour, and they are
	// read in the device default time zone.
	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	ContentValues event = new ContentValues();
	event.put("title", title);
	event.put("description", description);
	event.put("calendar_id", calId);
	System.out.println("calId: "+ calId);
	event.put("eventLocation", location); //地点

	Calendar mCalendar = Calendar.getInstance();  
	Calendar nCalendar = Calendar.getInstance();  
	try {
	    // If parsing fails, the exception is only printed and nCalendar keeps the current time
	    // from getInstance, so the start becomes now.
	    nCalendar.setTime(df.parse(startTime));
	} catch (ParseException e) {
	    System.out.println(e);
	} 
	// Copies only year through minute into mCalendar; its other fields keep the values set by
	// Calendar.getInstance().
	mCalendar.set(nCalendar.get(Calendar.YEAR), nCalendar.get(Calendar.MONTH), nCalendar.get(Calendar.DAY_OF_MONTH), nCalendar.get(Calendar.HOUR_OF_DAY), nCalendar.get(Calendar.MINUTE));  
	long start = mCalendar.getTime().getTime();

	try {
	    // nCalendar is reused, so if the end fails to parse it still holds the parsed start and
	    // end equals start.
	    nCalendar.setTime(df.parse(endTime));
	} catch (ParseException e) {
	    System.out.println(e);
	}
	mCalendar.set(nCalendar.get(Calendar.YEAR), nCalendar.get(Calendar.MONTH), nCalendar.get(Calendar.DAY_OF_MONTH), nCalendar.get(Calendar.HOUR_OF_DAY), nCalendar.get(Calendar.MINUTE));  
	long end = mCalendar.getTime().getTime();  
	event.put(Events.DTSTART, start);
	event.put(Events.DTEND, end);  
	event.put(Events.HAS_ALARM, 1);  
	event.put(Events.EVENT_TIMEZONE, "Asia/Shanghai");




	// The provider returns the new row's URI, and its last path segment is the numeric event id
	// needed to attach the reminder.
	Uri newEvent = getContext().getContentResolver().insert(Uri.parse(calanderEventURL), event);
	long id = Long.parseLong(newEvent.getLastPathSegment());

	ContentValues values = new ContentValues();
	values.put("event_id", id); 
	// minutes must be a decimal integer string; a null or non-numeric value makes Integer.parseInt
	// throw after the event has already been inserted.
	values.put(CalendarContract.Reminders.MINUTES, Integer.parseInt(minutes));
	getContext().getContentResolver().insert(Uri.parse(calanderRemiderURL), values);  

	
	EventManager.callBack(context, funcId+ "Success", "");
    }

    /**
     * Reads the same keys as saveContactEvent except description; startTime and endTime must use
     * the "yyyy-MM-dd HH:mm" form that delEvent formats stored times into.
     */
    public void removeContactEvent(JSONObject bridgeParam){
	JSONObject timezoneEvent = bridgeParam.getJSONObject("timezoneEvent");
	String funcId = bridgeParam.getString("funcId");
	String title = timezoneEvent.getString("title");
	String eventLocation = timezoneEvent.getString("eventLoaction");
	String startTime = timezoneEvent.getString("startTime");
	String endTime = timezoneEvent.getString("endTime");

	
	delEvent(funcId, title, eventLocation, startTime, endTime);
	
    }

    @SuppressWarnings("deprecation")
    public void delEvent(String funcId, String title, String location, String startTime, String endTime){  
	
	Uri uri = Uri.parse(calanderEventURL);  

	Cursor metaCursor = getContext().getContentResolver().query(uri, null, null, null, null); 
	try {  
	    // moveToFirst only tests that the result is not empty; moveToPrevious then steps back
	    // before the first row, so the first moveToNext in the loop lands on that row and no row
	    // is skipped.
	    if (metaCursor.moveToFirst()) { 
		metaCursor.moveToPrevious();
		while (metaCursor.moveToNext()) {  
		    String eventName = metaCursor.getString(metaCursor.getColumnIndex("title"));
		    String tagetLocation = metaCursor.getString(metaCursor.getColumnIndex("eventLocation"));
		    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		    // Stored millisecond times are formatted in the device default zone to the minute, so
		    // a stored start with seconds still matches a given string that has no seconds.
		    String startFormat = sdf.format(new Date(metaCursor.getLong(metaCursor.getColumnIndex("dtstart"))));
		    String endFormat = sdf.format(new Date(metaCursor.getLong(metaCursor.getColumnIndex("dtend"))));
		    String id = metaCursor.getString(metaCursor.getColumnIndex("_id"));
		    // A row with a null title or location makes equals throw; the catch below then reports
		    // "Fail" and the scan stops.
		    if(eventName.equals(title) && startFormat.equals(startTime) && endFormat.equals(endTime) && tagetLocation.equals(location)) {
			
			// Only the first matching row is deleted, because both outcomes return, so duplicate
			// events with the same fields remain.
			Uri deleteUri = ContentUris.withAppendedId(uri, Integer.parseInt(id));
			int rows = getContext().getContentResolver().delete(deleteUri, null, null);
			if (rows > 0) {  
			    EventManager.callBack(context, funcId+ "Success", "");
			    return;
			}
			EventManager.callBack(context, funcId+ "Fail", "");
			return;
		    } 
		}  
		// 没有找到匹配的事件
		EventManager.callBack(context, funcId+ "Fail", "");
	    } else {  
		EventManager.callBack(context, funcId+ "Fail", "");
	    }  
	} catch (Exception e) {  
	    // Any exception during the scan or the delete, including a missing column, is reported as
	    // funcId+"Fail".
	    EventManager.callBack(context, funcId+ "Fail", "");
	}    
    }
  
}
