/*
 * Fills RequestListActivity's hooks for the school calendar: the AppCalendar service, a request
 * built for Config.studentId, and HolidaysCustomList rows for the returned array.
 * AttendanceDetailActivity extends it and overrides every hook except the adapter.
 */
package com.galrarel.galrarel.activity;

import android.widget.BaseAdapter;

import java.util.Map;

import org.json.JSONArray;

/**
 * The school's calendar: one row per event, on the holiday rows.
 */
public class CalendarActivity extends RequestListActivity {

    @Override
    String screenName() {
        return "Calendar";
    }

    @Override
    String title() {
        return "CALENDAR";
    }

    @Override
    String service() {
        return "AppCalendar";
    }

    @Override
    Map<String, String> requestParams() {
        return CreateRequestClass.CreateRequest("110", Config.studentId);
    }

    @Override
    BaseAdapter listAdapter(JSONArray data) {
        return new HolidaysCustomList(this, data);
    }
}
