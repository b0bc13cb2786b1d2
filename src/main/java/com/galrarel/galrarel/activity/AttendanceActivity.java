package com.galrarel.galrarel.activity;

import com.galrarel.galrarel.fragment.AttendanceHolidaysFragment;

/**
 * Attendance & Holidays: the monthly attendance tab (pos 0) and the holidays tab (pos 1).
 */
public class AttendanceActivity extends TabsActivity {

    @Override
    String screenName() {
        return "Attendance & Holidays";
    }

    @Override
    void addTabs(TabPagerAdapter adapter) {
        adapter.addFragment(withPos(new AttendanceHolidaysFragment(), 0), "Attendance");
        adapter.addFragment(withPos(new AttendanceHolidaysFragment(), 1), "Holidays");
    }
}
