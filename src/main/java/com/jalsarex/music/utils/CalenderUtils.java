/*
 * Writes a one-hour event with an alert at its start into the system calendar provider through the
 * content resolver. addCalendarEvent first asks findOrCreateCalendar for a calendar id. That is
 * the first calendar already on the device, or else a new local calendar under ACCOUNT_NAME. It
 * then inserts the event row, followed by a reminder row tied to the new event id. Every failure,
 * including missing calendar permission, ends as a false return rather than an exception.
 */
package com.jalsarex.music.utils;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import com.jalsarex.music.application.AppConstants;

import java.util.TimeZone;

/**
 * 系统日历提醒
 */
public final class CalenderUtils {

    /**
     * Used as the calendar name, account name, display name and owner, so a calendar created here
     * is keyed to this one account name.
     */
    private static final String ACCOUNT_NAME = AppConstants.APP_NAME;

    private CalenderUtils() {
    }

    /**
     * 在 time 时刻写入一条一小时的日历事件，并在开始时提醒；没有日历账户时先建一个本地日历。
     * 写入失败（如没有日历权限、没有日历应用应答）时返回 false
     */
    public static boolean addCalendarEvent(Context context, String title, String description, long time) {
        try {
            // A negative id means no calendar was found and creating one also failed.
            long calendarId = findOrCreateCalendar(context);
            if (calendarId < 0) {
                return false;
            }
            ContentValues event = new ContentValues();
            event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
            event.put(CalendarContract.Events.TITLE, title);
            event.put(CalendarContract.Events.DESCRIPTION, description);
            event.put(CalendarContract.Events.DTSTART, time);
            // The provider needs an end time or a duration for a single event; 60 * 60 * 1000 ms
            // makes the event exactly one hour, so a start at t ends at t + 3600000.
            event.put(CalendarContract.Events.DTEND, time + 60L * 60 * 1000);
            event.put(CalendarContract.Events.HAS_ALARM, 1);
            // The provider requires a time zone on every event insert; the device default zone is
            // used.
            event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            Uri eventUri = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);
            if (eventUri == null) {
                return false;
            }
            ContentValues reminder = new ContentValues();
            // The event id is the last path segment of the returned URI; parseId throws
            // NumberFormatException when that segment is not a number, which the catch below turns
            // into false.
            reminder.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(eventUri));
            // Zero minutes makes the alert fire at the event's start time; HAS_ALARM is already
            // set on the event row.
            reminder.put(CalendarContract.Reminders.MINUTES, 0);
            reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            // If only this reminder insert fails, the event row stays in the calendar but the call
            // still reports false.
            return context.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, reminder) != null;
        } catch (SecurityException | NumberFormatException e) {
            MyLog.d("CalenderUtils", "no calendar permission: " + e.getMessage());
            return false;
        }
    }

    private static long findOrCreateCalendar(Context context) {
        // Takes the first calendar row of any account, in whatever order the provider returns;
        // only the _ID column is read.
        Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getLong(0);
                }
            } finally {
                // Closed in finally so the cursor is released on the early return as well.
                cursor.close();
            }
        }
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.NAME, ACCOUNT_NAME);
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME);
        // A local account type lets the calendar exist without any synced account on the device.
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, ACCOUNT_NAME);
        values.put(CalendarContract.Calendars.VISIBLE, 1);
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, ACCOUNT_NAME);
        values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
        // Inserting into Calendars is only permitted to a sync adapter, so the URI marks the
        // caller as one and names the account and type it acts for; without these parameters the
        // provider refuses the insert.
        Uri uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                .build();
        Uri created = context.getContentResolver().insert(uri, values);
        // Returns -1 when the insert yields no URI, which addCalendarEvent reads as failure.
        return created == null ? -1 : ContentUris.parseId(created);
    }
}
