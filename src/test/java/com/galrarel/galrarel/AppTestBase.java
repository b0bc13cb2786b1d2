package com.galrarel.galrarel;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.robolectric.RuntimeEnvironment;

import com.galrarel.galrarel.activity.Config;
import com.galrarel.galrarel.activity.HomeFragment;
import com.galrarel.galrarel.activity.MainActivity;
import com.galrarel.galrarel.activity.StudentList;
import com.galrarel.galrarel.ads.AdsClass;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import schoolserver.SchoolServer;

/**
 * Starts the school server's replacement for each test, points the app at it, and drives the app's
 * screens: the main looper is idled (bounded) until an answer has arrived.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String SCHOOL = "1001";
    protected static final String ASHA = "GV1045";
    protected static final String ASHA_PASSWORD = "asha123";

    protected SchoolServer server;

    @Before
    public void startServer() throws Exception {
        server = SchoolServer.start(0, "stubs/server/data.json", "stubs/server/files");
        System.setProperty("school.api", server.url());
        // a new process: Config is filled again from the stored settings, the ad counters start over
        Config.mode = "";
        Config.studentId = "0";
        Config.adsJsonArray = null;
        AdsClass.eventClick = 0;
        AdsClass.adPos = 0;
        AdsClass.nextClick = 4;
        // and FileProvider finds its roots again in this test's own directories
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("school.api");
    }

    /** Idles the main looper until the condition holds; fails after ten seconds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            Thread.sleep(10);
        }
    }

    /** Waits for an alert of AlertBoxUtil and returns its message. */
    protected static String awaitAlert() throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.textView_alert_message) != null);
        return alertText(R.id.textView_alert_message);
    }

    protected static String alertText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /** Clicks the alert's first (OK / Yes) or second (No) button. */
    protected static void clickAlert(boolean first) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(first ? R.id.button_alert_first : R.id.button_alert_second).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Stores a student as AddStudentActivity does after a successful AppLogin. */
    protected JSONObject storeStudent(String admissionNo, String password) throws Exception {
        JSONObject request = new JSONObject();
        request.put("schoolid", SCHOOL);
        request.put("admissionno", admissionNo);
        request.put("password", password);
        JSONObject student = post("AppLogin", request).getJSONArray("data").getJSONObject(0);
        Config.insertStudentData(RuntimeEnvironment.getApplication(), student, SCHOOL, admissionNo, true);
        return student;
    }

    protected JSONObject post(String name, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + name).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return new JSONObject(scanner.useDelimiter("\\A").next());
        }
    }

    /** Starts the student list and taps the row of the stored student at position. */
    protected MainActivity openStudent(int position) throws Exception {
        StudentList list = Robolectric.buildActivity(StudentList.class).setup().get();
        ListView listView = list.findViewById(R.id.listView_assignment);
        shadowOf(listView).populateItems();
        listView.getChildAt(position).findViewById(R.id.main_lay).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Opens a stored student and taps a home tile; returns the screen the tile starts. */
    protected <T extends Activity> T openTile(int position, Class<T> screen) throws Exception {
        MainActivity main = openStudent(0);
        shadowOf(Looper.getMainLooper()).idle();
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.container_body);
        tile(home.getView(), position).performClick();
        return startNext(main, screen);
    }

    /** The home tile of position (the banners carry Integer tags too, but hold no feature name). */
    private static View tile(View view, int position) {
        if (Integer.valueOf(position).equals(view.getTag()) && view.findViewById(R.id.textView_feature_name) != null) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = tile(((ViewGroup) view).getChildAt(i), position);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Starts the activity that from started last, as the system would. */
    protected static <T extends Activity> T startNext(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !screen.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + screen.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The text of a view found by id, from the activity's window. */
    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static boolean shown(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }
}
