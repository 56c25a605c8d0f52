/*
 * Registers a small SQLite-backed content provider under the calendar authority and drives the
 * calendar bridge against it. A page saves a meeting, which must produce a calendar, an event and
 * a reminder; it then removes the meeting twice, and the second removal fails. The provider adds
 * columns as inserted rows bring them, so the test can read whatever columns the bridge wrote by
 * querying the provider's database directly.
 */
package com.peldelia.emp.client.core.nativeAbility;

import static com.peldelia.emp.client.Pages.call;
import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.Pages;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.core.component.EmpBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A page puts a meeting into the phone's calendar and takes it out again through the calendar
 * bridge; the phone's calendar here is a small provider with the calendars, events and reminders
 * tables.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeZoneBridgeTest {

    /** The phone's calendar: one table per first path segment, columns made as rows bring them. */
    public static class PhoneCalendar extends ContentProvider {
        /**
         * In-memory database shared with the test, which counts and joins rows through it
         * directly.
         */
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // create(null) opens an in-memory database; each table starts with only _id, so all
            // other columns come from inserts.
            db = SQLiteDatabase.create(null);
            for (String t : new String[] {"calendars", "events", "reminders"}) {
                db.execSQL("create table " + t + " (_id integer primary key autoincrement)");
            }
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The first path segment names the table, so a query on an events URI reads the events
            // table.
            return db.query(uri.getPathSegments().get(0), projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            String table = uri.getPathSegments().get(0);
            // A limit 0 query returns no rows but still lists the current columns, which decide
            // which keys need a new column.
            try (Cursor c = db.rawQuery("select * from " + table + " limit 0", null)) {
                for (String key : values.keySet()) {
                    if (c.getColumnIndex(key) < 0) {
                        // Columns are added without a type, which SQLite accepts; each value keeps
                        // the type it was inserted with.
                        db.execSQL("alter table " + table + " add column " + key);
                    }
                }
            }
            // The new row id is appended to the URI, and delete later reads that id back from the
            // last segment.
            return ContentUris.withAppendedId(uri, db.insert(table, null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // The selection passed in is not used; the row is chosen only by the id in the URI's
            // last segment.
            return db.delete(uri.getPathSegments().get(0), "_id = ?", new String[] {uri.getLastPathSegment()});
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Updates change nothing and report zero rows.
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    private PhoneCalendar calendar;

    @Before
    public void phoneCalendar() {
        // Registers the provider under the calendar authority, so the bridge's calls to that
        // authority reach it.
        calendar = Robolectric.setupContentProvider(PhoneCalendar.class, "com.android.calendar");
    }

    /**
     * The funcId names the callback; the listeners are named by these ids followed by Success or
     * Fail.
     */
    private static JSONObject meeting(String funcId) {
        JSONObject event = new JSONObject();
        event.put("title", "周会");
        event.put("description", "本周工作");
        event.put("eventLoaction", "三楼会议室");
        event.put("startTime", "2026-12-14 09:30");
        event.put("endTime", "2026-12-14 10:30");
        event.put("minutes", "15");
        JSONObject p = new JSONObject();
        p.put("funcId", funcId);
        p.put("timezoneEvent", event);
        return p;
    }

    private long count(String table) {
        return android.database.DatabaseUtils.queryNumEntries(calendar.db, table);
    }

    @Test
    public void pageAddsAndRemovesACalendarEvent() throws Exception {
        StartUpActivity activity = Pages.start();
        EmpBridge bridge = new EmpBridge(activity);
        Pages.listen(activity, "addSuccess");
        Pages.listen(activity, "removeSuccess");
        Pages.listen(activity, "againFail");

        bridge.fireBridgeMethod("timeZoneBridge", call("saveContactEvent", meeting("add")));
        // The save must report success through the add callback with an empty argument list.
        assertEquals("[]", Pages.heard(bridge, "addSuccess"));
        // no calendar on the phone yet: the client's own is made and the event goes into it
        assertEquals(1, count("calendars"));
        // Joins event, reminder and calendar rows, so the event must sit in the calendar named emp
        // and carry its reminder.
        try (Cursor e = calendar.db.rawQuery("select e.title, e.eventLocation, r.minutes from events e, reminders r, calendars c"
                + " where r.event_id = e._id and e.calendar_id = c._id and c.name = 'emp'", null)) {
            e.moveToFirst();
            assertEquals("周会", e.getString(0));
            assertEquals("三楼会议室", e.getString(1));
            // The reminder minutes, sent as the text 15, are stored and read back as the number
            // 15.
            assertEquals(15, e.getInt(2));
        }

        bridge.fireBridgeMethod("timeZoneBridge", call("removeContactEvent", meeting("remove")));
        assertEquals("[]", Pages.heard(bridge, "removeSuccess"));
        assertEquals(0, count("events"));
        // With the event gone, a second remove must report failure through its own callback.
        bridge.fireBridgeMethod("timeZoneBridge", call("removeContactEvent", meeting("again")));
        assertEquals("[]", Pages.heard(bridge, "againFail"));
    }
}
