/*
 * Timetable screen for TabsActivity: the title comes from screenName, and two tabs are added in
 * order, class timetable first and exam timetable second.
 */
package com.galrarel.galrarel.activity;

import com.galrarel.galrarel.fragment.ExamTimetableFragment;
import com.galrarel.galrarel.fragment.TimeTableFragment;

/**
 * Timetable: the class timetable tab and the exam timetable tab.
 */
public class TimeTableActivity extends TabsActivity {

    @Override
    String screenName() {
        return "Timetable";
    }

    @Override
    void addTabs(TabPagerAdapter adapter) {
        adapter.addFragment(new TimeTableFragment(), "Timetable");
        adapter.addFragment(new ExamTimetableFragment(), "Exam");
    }
}
