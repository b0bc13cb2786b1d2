package com.galrarel.galrarel.activity;

import java.util.Map;

/**
 * One month of the student's attendance: a row per day with its date and Present/Absent, on the
 * holiday rows. The month and year come from the tapped month of the attendance tab.
 */
public class AttendanceDetailActivity extends CalendarActivity {

    @Override
    String screenName() {
        return "Attendance Detail";
    }

    @Override
    String title() {
        return (getIntent().getStringExtra("month") + " " + getIntent().getStringExtra("year")).toUpperCase();
    }

    @Override
    String service() {
        return "AppAttendanceDetail";
    }

    @Override
    Map<String, String> requestParams() {
        Map<String, String> params = CreateRequestClass.CreateRequest("61", Config.studentId);
        params.put("month", getIntent().getStringExtra("month"));
        params.put("year", getIntent().getStringExtra("year"));
        return params;
    }
}
