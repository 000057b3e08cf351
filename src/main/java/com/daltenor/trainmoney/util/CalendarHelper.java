/*
 * Adds and removes reminder events in the system calendar through the CalendarContract provider.
 * addCalendarEvent first gets a calendar id from getCalendarId, which queries for any calendar.
 * When none exists, it inserts a local calendar owned by the app's package and queries again. It
 * then inserts the event and, from the returned event URI, a reminder row linked by the event's
 * id. deleteCalendarEvent matches on title alone, so all events sharing a title go together.
 */
package com.daltenor.trainmoney.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.TimeZone;

/**
 * Writes reminders into the system calendar (needs READ_CALENDAR and WRITE_CALENDAR).
 */
public class CalendarHelper {

    /** Length of a reminder event. */
    private static final long EVENT_DURATION_MS = 60L * 60L * 1000L;

    /**
     * Adds an event titled title at beginTime (ms) with an alert previousDate days before it
     * (0: at the start). It goes into the first calendar on the device, or into a local calendar
     * created for the app when there is none.
     */
    public static void addCalendarEvent(Context context, String title, String description, long beginTime, int previousDate) {
        // A negative id means even the newly created local calendar could not be found, so nothing
        // is written.
        long calendarId = getCalendarId(context);
        if (calendarId < 0) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        event.put(CalendarContract.Events.TITLE, title);
        event.put(CalendarContract.Events.DESCRIPTION, description);
        event.put(CalendarContract.Events.DTSTART, beginTime);
        // Every event spans one hour from beginTime: a start at 9:00 ends at 10:00.
        event.put(CalendarContract.Events.DTEND, beginTime + EVENT_DURATION_MS);
        event.put(CalendarContract.Events.HAS_ALARM, 1);
        // The provider needs a time zone for timed events, and the device's current zone is
        // stored.
        event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        Uri eventUri = resolver.insert(CalendarContract.Events.CONTENT_URI, event);
        // insert returns null when the provider refuses the row, and the reminder needs the event
        // id parsed from this URI, so it is skipped as well.
        if (eventUri == null) {
            return;
        }
        ContentValues reminder = new ContentValues();
        reminder.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(eventUri));
        // Days are turned into minutes before the start: previousDate 1 gives 1440 minutes, 2
        // gives 2880, and 0 gives an alert at the start itself.
        reminder.put(CalendarContract.Reminders.MINUTES, previousDate * 24 * 60);
        reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder);
    }

    /**
     * Deletes every event with this title; returns how many went.
     */
    public static int deleteCalendarEvent(Context context, String title) {
        // The return is the provider's count of deleted rows, which is 0 when no event has exactly
        // this title.
        return context.getContentResolver().delete(CalendarContract.Events.CONTENT_URI,
                CalendarContract.Events.TITLE + " = ?", new String[]{title});
    }

    private static long getCalendarId(Context context) {
        // When the first query finds no calendar, one local calendar is created and the query is
        // repeated; if creation fails, the second query still returns -1.
        long id = queryCalendarId(context);
        if (id < 0) {
            addLocalCalendar(context);
            id = queryCalendarId(context);
        }
        return id;
    }

    private static long queryCalendarId(Context context) {
        Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID}, null, null, null);
        if (cursor == null) {
            return -1;
        }
        try {
            // Takes the first row of an unfiltered query over all calendars, whatever their
            // account or visibility, and gives -1 when there is none; the finally block closes the
            // cursor on both paths.
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            cursor.close();
        }
    }

    private static void addLocalCalendar(Context context) {
        // The package name serves as both the account name and the owner account, and the app's
        // label as the calendar's name and display name.
        String account = context.getPackageName();
        String name = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.NAME, name);
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, account);
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, name);
        values.put(CalendarContract.Calendars.VISIBLE, 1);
        values.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE);
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, account);
        // Calendars may only be inserted by a sync adapter, so the URI marks the caller as one and
        // names the same local account that the values carry.
        Uri uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, account)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                .build();
        context.getContentResolver().insert(uri, values);
    }
}
