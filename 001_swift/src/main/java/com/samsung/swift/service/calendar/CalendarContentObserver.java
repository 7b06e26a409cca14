package com.samsung.swift.service.calendar;

import android.util.Log;

import com.samsung.swift.contentobserver.SwiftCursorContentObserver;

/**
 * Watches the calendar base URI and invalidates the calendar cache on any change.
 */
public class CalendarContentObserver extends SwiftCursorContentObserver {

    public static final String LOGTAG = CalendarContentObserver.class.getSimpleName();

    public CalendarContentObserver()
    {
        // Monitors changes in the calendar/events table
        super(CalendarPlugin.calendarUriBase());
    }

    // Gets called when anything in the table is changed/added/deleted
    @Override
    public void onChange()
    {
        // Calendar DB has changed, invalidate cache
        CalendarPlugin.invalidateCache();
        Log.d(LOGTAG, "Something changed in the Calendar database. Cache invalidated.");
    }
}
