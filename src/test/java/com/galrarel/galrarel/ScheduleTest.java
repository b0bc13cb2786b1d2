/*
 * Robolectric screen tests that store one student, open a screen from a home tile by index, and
 * check the list rows against fixed values or values recomputed from the fake server's JSON data.
 * Every test starts with storeStudent and then openTile, and the assertions are gated on a waitFor
 * condition that only holds once the lists have content. Tabbed screens are reached through the
 * ViewPager's FragmentPagerAdapter. The private helpers tab, header, row and rowText turn a tab
 * index, a list header or a list position into a view and its text. Row lookups force a layout
 * pass first, because a ListView has no child views until one runs.
 */
package com.galrarel.galrarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galrarel.galrarel.activity.AttendanceActivity;
import com.galrarel.galrarel.activity.AttendanceDetailActivity;
import com.galrarel.galrarel.activity.CalendarActivity;
import com.galrarel.galrarel.activity.ReportCardActivity;
import com.galrarel.galrarel.activity.TimeTableActivity;
import com.galrarel.galrarel.activity.TransportActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Locale;

import org.junit.Test;

/** Jobs 10-14: attendance and holidays, timetables, calendar, transport, report card. */
public class ScheduleTest extends AppTestBase {

    /**
     * Tile 1 opens attendance. Each row of the first tab pairs two months, so row 0 holds October
     * on the left and November on the right. Clicking the right half opens the detail screen for
     * November.
     */
    @Test
    public void attendanceShowsMonthCountsOpensDaysAndHolidays() throws Exception {
        storeStudent(ASHA, ASHA_PASSWORD);
        AttendanceActivity screen = openTile(1, AttendanceActivity.class);
        ListView months = tab(screen, 0).findViewById(R.id.listView_assignment);
        waitFor(() -> months.getCount() > 0);

        // the server counts November 2026 from Asha's day records
        int present = 0;
        int absent = 0;
        // The expected counts come from the first student's attendance records, not from
        // constants. Records are filtered on the ISO date prefix 2026-11. Any status other than
        // exactly Present counts as absent, so present plus absent equals the number of November
        // records.
        for (JsonElement e : server.data().getAsJsonArray("students").get(0).getAsJsonObject()
                .getAsJsonArray("attendance")) {
            JsonObject day = e.getAsJsonObject();
            if (day.get("date").getAsString().startsWith("2026-11")) {
                if ("Present".equals(day.get("status").getAsString())) {
                    present++;
                } else {
                    absent++;
                }
            }
        }
        View row = row(months, 0);
        assertEquals("October 2026", rowText(row, R.id.textView_month));
        assertEquals("November 2026", rowText(row, R.id.textView_month2));
        // Total days is expected to be the sum of the two counts, rendered as a plain number.
        assertEquals(String.valueOf(present + absent), rowText(row, R.id.textView_total_days2));
        assertEquals("Present " + present, rowText(row, R.id.textView_present2));
        assertEquals("Absent " + absent, rowText(row, R.id.textView_absent2));

        // Clicking layout_right chooses the November half of the row. The screen it starts
        // receives the month name and the year as two separate string extras.
        row.findViewById(R.id.layout_right).performClick();
        AttendanceDetailActivity detail = startNext(screen, AttendanceDetailActivity.class);
        assertEquals("November", detail.getIntent().getStringExtra("month"));
        assertEquals("2026", detail.getIntent().getStringExtra("year"));
        ListView days = detail.findViewById(R.id.listView_assignment);
        waitFor(() -> days.getCount() > 0);
        // The detail list has one row per November record. Row 15 being absent on 24/11 depends on
        // the order and dates of the server's records.
        assertEquals(present + absent, days.getCount());
        assertEquals("Present", rowText(row(days, 0), R.id.textView_subject));
        assertEquals("02/11/2026", rowText(row(days, 0), R.id.textView_date));
        assertEquals("Absent", rowText(row(days, 15), R.id.textView_subject));
        assertEquals("24/11/2026", rowText(row(days, 15), R.id.textView_date));

        ((ViewPager) screen.findViewById(R.id.viewpager)).setCurrentItem(1);
        // After the pager moves to item 1, tab(screen, 1) waits for the holiday fragment's view.
        // Five holidays are expected, and the fourth row shows its length with a unit, as in 11
        // days.
        ListView holidays = tab(screen, 1).findViewById(R.id.listView_holiday);
        waitFor(() -> holidays.getCount() > 0);
        assertEquals(5, holidays.getCount());
        assertEquals("Gandhi Jayanti", rowText(row(holidays, 0), R.id.textView_subject));
        assertEquals("02/10/2026", rowText(row(holidays, 0), R.id.textView_date));
        assertEquals("11 days", rowText(row(holidays, 3), R.id.textView_duration));
    }

    /**
     * The expected day follows the device clock. getValue runs from 1 for Monday to 7 for Sunday,
     * so a run on Saturday (6) or Sunday (7) expects Monday, and a run on Wednesday (3) expects
     * Wednesday.
     */
    @Test
    public void timetableShowsTodayFirstWithItsPeriods() throws Exception {
        storeStudent(ASHA, ASHA_PASSWORD);
        TimeTableActivity screen = openTile(2, TimeTableActivity.class);
        ListView periods = tab(screen, 0).findViewById(R.id.listView_assignment);
        View header = header(periods);
        waitFor(() -> rowText(header, R.id.textView_date).length() > 0);

        // the class has Monday to Friday; on a weekend the server sends the next school day
        DayOfWeek today = LocalDate.now().getDayOfWeek();
        String day = today.getValue() > 5 ? "Monday" : today.getDisplayName(TextStyle.FULL, Locale.ENGLISH);
        assertEquals(day, rowText(header, R.id.textView_date));
        // The adapter count includes the header view, so four periods give a count of 5.
        assertEquals(4, periods.getAdapter().getCount() - 1);
        // firstPeriod reads the expected subject, times and teacher from the server timetable for
        // that day. Row index 1 is the first period because child 0 is the header.
        JsonObject first = firstPeriod(day);
        View row = row(periods, 1);
        assertEquals(first.get("subject").getAsString(), rowText(row, R.id.textView_subject));
        assertEquals(first.get("start").getAsString() + " - " + first.get("end").getAsString(),
                rowText(row, R.id.textView_date));
        assertEquals(first.get("teacher").getAsString(), rowText(row, R.id.textView_footer));
    }

    /**
     * Six clicks are more than the four steps between Monday and Friday, whatever day the test
     * starts on, so each burst reaches an end of the week. A single click the other way must then
     * land on the neighbouring day, which shows the position was clamped and not pushed past the
     * end.
     */
    @Test
    public void timetableDaysStepAndStopAtBothEnds() throws Exception {
        storeStudent(ASHA, ASHA_PASSWORD);
        TimeTableActivity screen = openTile(2, TimeTableActivity.class);
        ListView periods = tab(screen, 0).findViewById(R.id.listView_assignment);
        View header = header(periods);
        waitFor(() -> rowText(header, R.id.textView_date).length() > 0);
        View prev = header.findViewById(R.id.button_prev);
        View next = header.findViewById(R.id.button_next);

        for (int i = 0; i < 6; i++) {
            prev.performClick();
        }
        assertEquals("Monday", rowText(header, R.id.textView_date));
        assertEquals("Mathematics", rowText(row(periods, 1), R.id.textView_subject));
        // a prev at the first day must not move the position: one next is Tuesday
        next.performClick();
        assertEquals("Tuesday", rowText(header, R.id.textView_date));
        assertEquals("Science", rowText(row(periods, 1), R.id.textView_subject));

        for (int i = 0; i < 6; i++) {
            next.performClick();
        }
        assertEquals("Friday", rowText(header, R.id.textView_date));
        prev.performClick();
        assertEquals("Thursday", rowText(header, R.id.textView_date));
        assertEquals("Social Science", rowText(row(periods, 1), R.id.textView_subject));
    }

    @Test
    public void timetableTabsWorkAgainWhenTheirViewsAreRebuilt() throws Exception {
        storeStudent(ASHA, ASHA_PASSWORD);
        TimeTableActivity screen = openTile(2, TimeTableActivity.class);
        ViewPager pager = screen.findViewById(R.id.viewpager);
        View header = header(tab(screen, 0).findViewById(R.id.listView_assignment));
        waitFor(() -> rowText(header, R.id.textView_date).length() > 0);
        String day = rowText(header, R.id.textView_date);
        // On a Friday a next click would be stopped at the end of the week, so prev is used there
        // to make sure the click really changes the day.
        header.findViewById(day.equals("Friday") ? R.id.button_prev : R.id.button_next).performClick();
        // The day shown after the views are rebuilt is expected to be the one read before the
        // step, and the exam spinner is expected to show its default exam again.
        pager.setCurrentItem(1);
        Spinner shown = tab(screen, 1).findViewById(R.id.spinner_exam);
        waitFor(() -> shown.getAdapter() != null);

        // the tabs' views are dropped and made again, as the pager does with tabs out of reach
        for (int i = 0; i < 2; i++) {
            Fragment tab = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
            // commitNow runs each detach and attach at once, so the fragment's view is destroyed
            // and created again before the next lookup.
            screen.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
            screen.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        }
        // Both views are looked up again, because the ones captured earlier belong to the
        // discarded hierarchy.
        View rebuilt = header(tab(screen, 0).findViewById(R.id.listView_assignment));
        waitFor(() -> day.equals(rowText(rebuilt, R.id.textView_date)));
        Spinner spinner = tab(screen, 1).findViewById(R.id.spinner_exam);
        waitFor(() -> spinner.getAdapter() != null);
        assertEquals("Unit Test 3", spinner.getSelectedItem());
    }

    /**
     * The spinner lists two exams, with the later one selected first. Selecting item 0 reloads the
     * papers, so the wait also checks that the first date changed; a plain non-empty check would
     * already pass on the old rows.
     */
    @Test
    public void examTabShowsCurrentExamAndSwitchesExam() throws Exception {
        storeStudent(ASHA, ASHA_PASSWORD);
        TimeTableActivity screen = openTile(2, TimeTableActivity.class);
        ((ViewPager) screen.findViewById(R.id.viewpager)).setCurrentItem(1);
        View exam = tab(screen, 1);
        Spinner spinner = exam.findViewById(R.id.spinner_exam);
        ListView papers = exam.findViewById(R.id.listView_assignment);
        waitFor(() -> spinner.getAdapter() != null && papers.getCount() > 0);

        assertEquals(2, spinner.getCount());
        assertEquals("Half Yearly Examination", spinner.getItemAtPosition(0));
        assertEquals("Unit Test 3", spinner.getSelectedItem());
        assertEquals(4, papers.getCount());
        View row = row(papers, 0);
        assertEquals("English", rowText(row, R.id.textView_lefthead));
        assertEquals("Friday", rowText(row, R.id.textView_leftfooter));
        assertEquals("18/12/2026", rowText(row, R.id.textView_righthead));
        assertEquals("09:30 - 11:00", rowText(row, R.id.textView_rightfooter));

        spinner.setSelection(0);
        waitFor(() -> papers.getCount() > 0
                && "14/09/2026".equals(rowText(row(papers, 0), R.id.textView_righthead)));
        assertEquals(4, papers.getCount());
        assertEquals("09:30 - 12:30", rowText(row(papers, 0), R.id.textView_rightfooter));
        assertEquals("Half Yearly Examination", spinner.getSelectedItem());
    }

    /**
     * Tile 3 lists four events. The fourth has no time range, so its duration view is expected to
     * be hidden.
     */
    @Test
    public void calendarListsSchoolEvents() throws Exception {
        storeStudent(ASHA, ASHA_PASSWORD);
        CalendarActivity screen = openTile(3, CalendarActivity.class);
        ListView events = screen.findViewById(R.id.listView_assignment);
        waitFor(() -> events.getCount() > 0);

        assertEquals(4, events.getCount());
        View row = row(events, 0);
        assertEquals("Annual Sports Day", rowText(row, R.id.textView_subject));
        assertEquals("19/12/2026", rowText(row, R.id.textView_date));
        assertEquals("9:00 AM - 1:00 PM", rowText(row, R.id.textView_duration));
        assertEquals("Science exhibition", rowText(row(events, 3), R.id.textView_subject));
        assertFalse(shown(row(events, 3).findViewById(R.id.textView_duration)));
    }

    /**
     * The list is three fixed rows (bus number, driver, driver number) followed by four stops, so
     * it has 3 + 4 = 7 rows. Only the driver-number row shows the button. Clicking it starts
     * ACTION_DIAL with a tel: URI built from that number.
     */
    @Test
    public void transportShowsRouteAndDriverNumberDials() throws Exception {
        storeStudent(ASHA, ASHA_PASSWORD);
        TransportActivity screen = openTile(4, TransportActivity.class);
        ListView rows = screen.findViewById(R.id.listView_assignment);
        waitFor(() -> rows.getCount() > 0);

        assertEquals("Route 4 - Sector 12", text(screen, R.id.textView_bus_route_number));
        assertEquals(3 + 4, rows.getCount());
        String[][] expected = {{"Bus No.", "DL 1P 4521"}, {"Driver", "Mr. Ramesh Kumar"},
                {"Driver No.", "9811045521"}, {"Sector 12 Market", "07:05 AM"}};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][0], rowText(row(rows, i), R.id.textView_subject));
            assertEquals(expected[i][1], rowText(row(rows, i), R.id.textView_date));
        }
        assertFalse(shown(row(rows, 1).findViewById(R.id.imageButton_download_assignment)));

        row(rows, 2).findViewById(R.id.imageButton_download_assignment).performClick();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9811045521", dial.getData().toString());
    }

    /**
     * Tile 5 shows one row per subject, with the marks as obtained / maximum and the grade in the
     * footer.
     */
    @Test
    public void reportCardShowsOneRowASubject() throws Exception {
        storeStudent(ASHA, ASHA_PASSWORD);
        ReportCardActivity screen = openTile(5, ReportCardActivity.class);
        ListView subjects = screen.findViewById(R.id.listView_assignment);
        waitFor(() -> subjects.getCount() > 0);

        assertEquals(4, subjects.getCount());
        View row = row(subjects, 0);
        assertEquals("English", rowText(row, R.id.textView_lefthead));
        assertEquals("Half Yearly Examination", rowText(row, R.id.textView_leftfooter));
        assertEquals("86 / 100", rowText(row, R.id.textView_righthead));
        assertEquals("Grade A2", rowText(row, R.id.textView_rightfooter));
        assertEquals("Social Science", rowText(row(subjects, 3), R.id.textView_lefthead));
    }

    /** The view of tab i, once the ViewPager has created it. */
    private static View tab(Activity screen, int i) throws Exception {
        ViewPager pager = screen.findViewById(R.id.viewpager);
        Fragment fragment = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
        // getView stays null until the fragment has created its view, so the view returned after
        // the wait is non-null.
        waitFor(() -> fragment.getView() != null);
        return fragment.getView();
    }

    /** The list's header view (the timetable's day and prev/next). */
    private static View header(ListView list) {
        // For position 0, a HeaderViewListAdapter returns the header view itself. The cast fails
        // if the list has no header.
        return ((HeaderViewListAdapter) list.getAdapter()).getView(0, null, list);
    }

    /** The list's child at position i after a layout pass. */
    private static View row(ListView list, int i) {
        // populateItems lays out the list so that getChildAt returns a view. i is a child index,
        // which matches the adapter position only while every row fits without scrolling.
        shadowOf(list).populateItems();
        return list.getChildAt(i);
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Walks the first school's first class's timetable for the entry whose day equals day, and
     * returns that entry's first period. An unknown day fails the test with an AssertionError
     * instead of returning null.
     */
    private JsonObject firstPeriod(String day) {
        for (JsonElement e : server.data().getAsJsonArray("schools").get(0).getAsJsonObject()
                .getAsJsonArray("classes").get(0).getAsJsonObject().getAsJsonArray("timetable")) {
            if (day.equals(e.getAsJsonObject().get("day").getAsString())) {
                return e.getAsJsonObject().getAsJsonArray("periods").get(0).getAsJsonObject();
            }
        }
        throw new AssertionError("no " + day);
    }
}
