/*
 * Robolectric tests of the student list screen. They cover the empty list and the location
 * capture, opening a stored student's home screen, deleting a student through a confirmation
 * dialog and server deregistration, and launches from a notification whose ids choose a student.
 * Results are checked both in the local database, read through DatabaseHelper, and in the fake
 * server's JSON data. Notification taps are simulated by starting StudentList with an intent that
 * carries isNotification and the target ids. Config.studentId is a static set by the launch, so
 * the precedence test resets it before each case.
 */
package com.galrarel.galrarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrarel.galrarel.activity.Config;
import com.galrarel.galrarel.activity.CreateRequestClass;
import com.galrarel.galrarel.activity.DatabaseHelper;
import com.galrarel.galrarel.activity.HomeFragment;
import com.galrarel.galrarel.activity.MainActivity;
import com.galrarel.galrarel.activity.StudentList;
import com.galrarel.galrarel.activity.WebActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class StudentListTest extends AppTestBase {

    /**
     * GPS is enabled and given a last-known fix before the activity starts. The request map built
     * afterwards is expected to carry that fix's latitude and longitude as decimal strings.
     */
    @Test
    public void startListsNoStudentAndTakesLocation() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(28.7041);
        fix.setLongitude(77.1025);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        StudentList list = Robolectric.buildActivity(StudentList.class).setup().get();

        assertEquals(0, rows(list).getAdapter().getCount());
        assertEquals("STUDENT LIST", list.getSupportActionBar().getTitle().toString());
        Map<String, String> request = CreateRequestClass.CreateRequest("10", "0");
        assertEquals("28.7041", request.get("lat"));
        assertEquals("77.1025", request.get("lon"));
    }

    @Test
    public void openStudentShowsHomeAndRefreshesRecord() throws Exception {
        storeStudent(ASHA, ASHA_PASSWORD);
        // The server record gets a new phone number before the screen opens. The final wait
        // expects the local database row to pick it up after the student is opened.
        serverStudent("5001").addProperty("phone", "9999900000");

        MainActivity main = openStudent(0);
        // Idling the main looper runs the posted work, so the home fragment is in the container
        // before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("ASHA", main.getSupportActionBar().getTitle().toString());
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.container_body);
        ViewGroup grid = home.getView().findViewById(R.id.mainLinearLayout);
        List<String> tiles = new ArrayList<>();
        int banners = 0;
        // Each child of the grid is a row layout. Its children are either ImageView banners or
        // tile groups, and collectTiles adds tile labels in screen order.
        for (int row = 0; row < grid.getChildCount(); row++) {
            ViewGroup rowLayout = (ViewGroup) grid.getChildAt(row);
            for (int i = 0; i < rowLayout.getChildCount(); i++) {
                View child = rowLayout.getChildAt(i);
                if (child instanceof ImageView) {
                    banners++;
                } else {
                    collectTiles((ViewGroup) child, tiles);
                }
            }
        }
        assertEquals(3, banners);
        assertEquals(Arrays.asList("Daily Work", "Attendance & Holidays", "Timetable", "Calendar", "Transport",
                "Report Card", "Noticeboard", "Directory", "Gallery"), tiles);

        waitFor(() -> "9999900000".equals(stored().get(0).get("phone")));
    }

    /**
     * Deletes the second of two students and confirms. The row must go, the local table must keep
     * only the first student, and only the deleted student may be marked unregistered on the
     * server.
     */
    @Test
    public void deleteStudentDeregistersAndRemovesRow() throws Exception {
        storeStudent(ASHA, ASHA_PASSWORD);
        storeStudent("GV0987", "rohan123");
        StudentList list = Robolectric.buildActivity(StudentList.class).setup().get();

        row(list, 1).findViewById(R.id.button_delete).performClick();
        assertEquals("Do you want to delete?", awaitAlert());
        clickAlert(true);
        waitFor(() -> rows(list).getAdapter().getCount() == 1);

        assertEquals("Asha Verma", text(row(list, 0), R.id.textView_student_name));
        assertEquals(1, stored().size());
        assertEquals("5001", stored().get(0).get("studentId"));
        assertFalse(serverStudent("5002").get("registered").getAsBoolean());
        assertTrue(serverStudent("5001").get("registered").getAsBoolean());
    }

    /**
     * Answering no closes the dialog and changes nothing. After the student is removed from the
     * server's array, a confirmed delete fails: the server's message is shown and both the row and
     * the local record remain.
     */
    @Test
    public void deleteKeepsStudentOnNoOrRefusal() throws Exception {
        storeStudent(ASHA, ASHA_PASSWORD);
        StudentList list = Robolectric.buildActivity(StudentList.class).setup().get();

        row(list, 0).findViewById(R.id.button_delete).performClick();
        assertEquals("Do you want to delete?", awaitAlert());
        clickAlert(false);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // the server no longer knows the student: its refusal is shown and the row stays
        server.data().getAsJsonArray("students").remove(serverStudent("5001"));
        row(list, 0).findViewById(R.id.button_delete).performClick();
        assertEquals("Do you want to delete?", awaitAlert());
        clickAlert(true);
        assertEquals("Student 5001 is not registered with this school.", awaitAlert());
        assertEquals(1, rows(list).getAdapter().getCount());
        assertEquals(1, stored().size());
    }

    /**
     * With an empty schoolId, studentId 5002 still picks the second stored student, and
     * .activity.MainActivity resolves to the MainActivity class. The started intent is then used
     * to build that screen, whose title is the student's first name in capitals.
     */
    @Test
    public void notificationOpensScreenForMatchedStudent() throws Exception {
        storeStudent(ASHA, ASHA_PASSWORD);
        storeStudent("GV0987", "rohan123");

        StudentList list = notify("", "5002", "", "", ".activity.MainActivity", null);

        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("5002", Config.studentId);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        assertEquals("ROHAN", main.getSupportActionBar().getTitle().toString());
    }

    /**
     * Each case is one notification. The case array's text is passed to every assertion as its
     * label, so a failure names the case. A null expectation means nothing is started and
     * Config.studentId keeps the value 0.
     */
    @Test
    public void notificationMatchingPrecedence() throws Exception {
        storeStudent(ASHA, ASHA_PASSWORD);    // 5001, class 7, section 72
        storeStudent("GV0987", "rohan123");   // 5002, class 9, section 91
        // {schoolId, studentId, sectionId, classId, expected studentId or null for no match}
        String[][] cases = {
                {"1001", "5002", "72", "7", "5002"},  // studentId wins over class and section
                {"1001", "5999", "91", "9", null},    // an unknown studentId matches nobody
                {"1001", "", "91", "9", "5002"},      // class plus section
                {"1001", "", "91", "7", null},        // class plus section must both match
                {"1001", "", "", "9", "5002"},        // class alone
                {"1001", "", "91", "", "5002"},       // section alone
                {"1001", "", "", "", "5001"},         // school: the first stored student
                {"2002", "", "", "", null},           // another school
        };
        for (String[] c : cases) {
            // Resetting the static before each case lets a no-match case show that the launch did
            // not overwrite it.
            Config.studentId = "0";
            StudentList list = notify(c[0], c[1], c[2], c[3], ".activity.MainActivity", null);
            Intent started = shadowOf(list).getNextStartedActivity();
            String label = Arrays.toString(c);
            if (c[4] == null) {
                assertNull(label, started);
                assertEquals(label, "0", Config.studentId);
            } else {
                assertEquals(label, MainActivity.class.getName(), started.getComponent().getClassName());
                assertEquals(label, c[4], Config.studentId);
                // The fname extra carries the matched student's first name, which tells the two
                // stored students apart.
                assertEquals(label, c[4].equals("5001") ? "Asha" : "Rohan", started.getStringExtra("fname"));
            }
        }
    }

    /**
     * ExternalBrowser sends the url in an ACTION_VIEW intent's data. InternalBrowser starts
     * WebActivity with the url in the Url extra.
     */
    @Test
    public void notificationOpensExternalOrInternalBrowser() throws Exception {
        storeStudent(ASHA, ASHA_PASSWORD);
        String url = "http://127.0.0.1/files/Admissions.html";

        StudentList list = notify("1001", "5001", "", "", "ExternalBrowser", url);
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(url, started.getDataString());

        list = notify("1001", "5001", "", "", "InternalBrowser", url);
        started = shadowOf(list).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(url, started.getStringExtra("Url"));
    }

    /**
     * Starts StudentList the way a notification tap would. Every id goes in as a string extra,
     * empty when unused, and url is added only when non-null, so the key is absent instead of
     * holding null.
     */
    private StudentList notify(String schoolId, String studentId, String sectionId, String classId,
                               String activityName, String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudentList.class);
        intent.putExtra("isNotification", true);
        intent.putExtra("schoolId", schoolId);
        intent.putExtra("studentId", studentId);
        intent.putExtra("sectionId", sectionId);
        intent.putExtra("classId", classId);
        intent.putExtra("activityName", activityName);
        if (url != null) {
            intent.putExtra("url", url);
        }
        return Robolectric.buildActivity(StudentList.class, intent).setup().get();
    }

    private static ListView rows(StudentList list) {
        return list.findViewById(R.id.listView_assignment);
    }

    private static View row(StudentList list, int position) {
        ListView listView = rows(list);
        // populateItems forces a layout pass so the child views exist. position is a child index.
        shadowOf(listView).populateItems();
        return listView.getChildAt(position);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Searches only the direct children of group, calling findViewById on each one, so a tile's
     * label may sit at any depth inside its own child. Children without that id add nothing.
     */
    private static void collectTiles(ViewGroup group, List<String> tiles) {
        for (int i = 0; i < group.getChildCount(); i++) {
            TextView name = group.getChildAt(i).findViewById(R.id.textView_feature_name);
            if (name != null) {
                tiles.add(name.getText().toString());
            }
        }
    }

    private JsonObject serverStudent(String studentId) {
        for (JsonElement e : server.data().getAsJsonArray("students")) {
            if (studentId.equals(e.getAsJsonObject().get("studentId").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        // An unknown id fails the test instead of returning null.
        throw new AssertionError("no student " + studentId);
    }

    private static List<HashMap<String, String>> stored() {
        // A new helper is opened for each call and closed in finally, so the handle is released
        // even if the fetch throws.
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.openDataBaseForWrite();
        try {
            return db.fetchStudentData();
        } finally {
            db.close();
        }
    }
}
