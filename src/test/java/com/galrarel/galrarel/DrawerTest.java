/*
 * Checks MainActivity's drawer items (edit profile, change password, feedback, rate and an
 * optional event item) and its home banners. Each test stores the student, opens it from row 0 of
 * StudentList and taps a drawer row by position. It then checks the screen or intent that was
 * started, the alerts, and the change in the server's live data. Edit profile also passes result
 * code 1 back through MainActivity to StudentList, which then shows the new name.
 */
package com.galrarel.galrarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrarel.galrarel.activity.ChangePasswordActivity;
import com.galrarel.galrarel.activity.Config;
import com.galrarel.galrarel.activity.EditProfileActivity;
import com.galrarel.galrarel.activity.FeedbackActivity;
import com.galrarel.galrarel.activity.HomeFragment;
import com.galrarel.galrarel.activity.MainActivity;
import com.galrarel.galrarel.activity.StudentList;
import com.galrarel.galrarel.activity.WebActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Jobs 6 (the drawer of MainActivity) and 7 (a home banner). */
public class DrawerTest extends AppTestBase {

    /**
     * Config's event fields are static and startServer does not reset them, so they are cleared
     * here to keep the fifth drawer item out of the next test.
     */
    @After
    public void clearEventButton() {
        Config.buttonName = "";
        Config.buttonEventUrl = "";
    }

    /** Opens Asha from the list and taps a drawer item; returns the home screen. */
    private MainActivity tapDrawer(int position) throws Exception {
        // Position 0 of the student list is the student just stored.
        storeStudent(ASHA, ASHA_PASSWORD);
        MainActivity main = openStudent(0);
        tapDrawer(main, position);
        return main;
    }

    private static void tapDrawer(MainActivity main, int position) {
        ListView drawer = main.findViewById(R.id.listView_drawer);
        // Drawer rows must be laid out before one can be passed to performItemClick, which gets
        // the same value as position and as id.
        shadowOf(drawer).populateItems();
        drawer.performItemClick(drawer.getChildAt(position), position, position);
    }

    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /**
     * The first student in the server's data is the stored one, and reading it shows what the
     * screens sent.
     */
    private JsonObject asha() {
        return server.data().getAsJsonArray("students").get(0).getAsJsonObject();
    }

    @Test
    public void editProfileNewNameShowsInTitleAndList() throws Exception {
        storeStudent(ASHA, ASHA_PASSWORD);
        // The steps of openStudent are done here by hand to keep the list, its rows and the intent
        // to MainActivity, so results can later be delivered back to them.
        StudentList list = Robolectric.buildActivity(StudentList.class).setup().get();
        ListView rows = list.findViewById(R.id.listView_assignment);
        shadowOf(rows).populateItems();
        rows.getChildAt(0).findViewById(R.id.main_lay).performClick();
        Intent toMain = shadowOf(list).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();

        tapDrawer(main, 0);
        // Edit profile is started for a result with request code 100, which is what lets the new
        // name flow back.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(EditProfileActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(100, started.requestCode);
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class, started.intent).setup().get();
        // The fields are filled from the stored student before any edit.
        assertEquals("Asha", text(edit, R.id.editText_fname));
        assertEquals("Verma", text(edit, R.id.editText_lname));
        assertEquals("asha.verma@mail.example", text(edit, R.id.editText_email));
        assertEquals("9810011223", text(edit, R.id.editText_phone));
        assertEquals("B-14, Sector 12, Rohini, Delhi", text(edit, R.id.editText_address));

        type(edit, R.id.editText_fname, "Anya");
        edit.findViewById(R.id.btn_save).performClick();
        assertEquals("Profile updated successfully.", awaitAlert());
        // The server already holds the new name while the success alert is still showing.
        assertEquals("Anya", asha().get("fName").getAsString());
        clickAlert(true);
        assertTrue(edit.isFinishing());
        // OK finishes the screen with result code 1.
        assertEquals(1, shadowOf(edit).getResultCode());

        // Delivering that result to MainActivity updates its title, upper-cased.
        shadowOf(main).receiveResult(started.intent, 1, null);
        assertEquals("ANYA", main.getSupportActionBar().getTitle().toString());
        // Back passes result code 1 on to the list, and the list reloads its rows when that result
        // is delivered.
        main.onBackPressed();
        assertEquals(1, shadowOf(main).getResultCode());
        shadowOf(list).receiveResult(toMain, 1, null);
        shadowOf(rows).populateItems();
        assertEquals("Anya Verma", ((TextView) rows.getChildAt(0)
                .findViewById(R.id.textView_student_name)).getText().toString());
    }

    @Test
    public void editProfileEmptyFirstNameAlertsAndSendsNothing() throws Exception {
        MainActivity main = tapDrawer(0);
        EditProfileActivity edit = startNext(main, EditProfileActivity.class);
        // A whitespace-only first name counts as empty.
        type(edit, R.id.editText_fname, "  ");
        edit.findViewById(R.id.btn_save).performClick();
        assertEquals("Please enter first name.", awaitAlert());
        clickAlert(true);
        assertFalse(edit.isFinishing());
        // The refusal happened before any request, so the server's name is unchanged.
        assertEquals("Asha", asha().get("fName").getAsString());
    }

    @Test
    public void changePasswordSendsNewPassword() throws Exception {
        ChangePasswordActivity screen = startNext(tapDrawer(1), ChangePasswordActivity.class);
        type(screen, R.id.input_current_password, ASHA_PASSWORD);
        type(screen, R.id.input_new_password, "newpass1");
        type(screen, R.id.input_confirm_password, "newpass1");
        screen.findViewById(R.id.btn_submit).performClick();
        assertEquals("Password changed successfully.", awaitAlert());
        // The server stored the new password before OK is tapped.
        assertEquals("newpass1", asha().get("password").getAsString());
        clickAlert(true);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void changePasswordChecksRunInOrderThenWrongOldPasswordIsRefused() throws Exception {
        ChangePasswordActivity screen = startNext(tapDrawer(1), ChangePasswordActivity.class);
        View submit = screen.findViewById(R.id.btn_submit);
        // empty current comes before the match check
        type(screen, R.id.input_new_password, "a");
        // Only the new field is filled, so the empty-current check triggers first.
        submit.performClick();
        assertEquals("Please enter current password.", awaitAlert());
        clickAlert(true);
        // the match check comes before the empty-new check; OK clears both new fields
        type(screen, R.id.input_current_password, "wrong");
        type(screen, R.id.input_new_password, "");
        type(screen, R.id.input_confirm_password, "b");
        submit.performClick();
        assertEquals("Your passwords do not match, please re-enter.", awaitAlert());
        clickAlert(true);
        assertEquals("", text(screen, R.id.input_new_password));
        assertEquals("", text(screen, R.id.input_confirm_password));
        // The current password is kept; only the two new fields are cleared.
        assertEquals("wrong", text(screen, R.id.input_current_password));
        // The new fields are now equal but empty, so the empty-new check triggers.
        submit.performClick();
        assertEquals("Please enter new password", awaitAlert());
        clickAlert(true);
        // all checks pass: the server refuses the wrong old password
        type(screen, R.id.input_new_password, "n1");
        type(screen, R.id.input_confirm_password, "n1");
        submit.performClick();
        assertEquals("The current password is not correct.", awaitAlert());
        clickAlert(true);
        assertFalse(screen.isFinishing());
        // The server's password is unchanged after its refusal.
        assertEquals(ASHA_PASSWORD, asha().get("password").getAsString());
    }

    @Test
    public void feedbackIsSentAndOkClosesTheScreen() throws Exception {
        FeedbackActivity screen = startNext(tapDrawer(2), FeedbackActivity.class);
        View send = screen.findViewById(R.id.btn_send);
        // Empty feedback alerts and posts nothing, as the empty server array shows.
        send.performClick();
        assertEquals("Please enter your feedback.", awaitAlert());
        clickAlert(true);
        assertEquals(0, server.data().getAsJsonArray("feedback").size());

        type(screen, R.id.editText_feedback, "More sports periods, please.");
        send.performClick();
        assertEquals("Thank you for your feedback.", awaitAlert());
        JsonArray feedback = server.data().getAsJsonArray("feedback");
        assertEquals(1, feedback.size());
        assertEquals("More sports periods, please.", feedback.get(0).getAsJsonObject().get("feedback").getAsString());
        // The feedback carries the student id from the login answer.
        assertEquals("5001", feedback.get(0).getAsJsonObject().get("studentId").getAsString());
        clickAlert(true);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void rateOpensTheStorePage() throws Exception {
        Intent intent = shadowOf(tapDrawer(3)).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The store page is opened with the app's package name.
        assertEquals("market://details?id=com.galrarel.galrarel", intent.getDataString());
    }

    @Test
    public void eventItemOnlyWhenButtonNameIsSet() throws Exception {
        storeStudent(ASHA, ASHA_PASSWORD);
        MainActivity plain = openStudent(0);
        // Without a button name the drawer has four items.
        assertEquals(4, ((ListView) plain.findViewById(R.id.listView_drawer)).getAdapter().getCount());

        Config.buttonName = "Annual Day";
        Config.buttonEventUrl = "https://events.example/annual?student=";
        MainActivity main = openStudent(0);
        ListView drawer = main.findViewById(R.id.listView_drawer);
        // Setting buttonName adds a fifth item labelled with it.
        assertEquals(5, drawer.getAdapter().getCount());
        assertEquals("Annual Day", drawer.getAdapter().getItem(4));
        tapDrawer(main, 4);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The event URL is buttonEventUrl with the student id appended.
        assertEquals("https://events.example/annual?student=5001", intent.getDataString());
    }

    /** The banner ImageView tagged n, a direct child of a row (tiles carry Integer tags too). */
    private static View banner(HomeFragment home, int n) {
        ViewGroup rowsView = home.getView().findViewById(R.id.mainLinearLayout);
        // Only the direct children of each row are searched, because tiles nested deeper also
        // carry Integer tags.
        for (int r = 0; r < rowsView.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) rowsView.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                View child = row.getChildAt(c);
                if (child instanceof ImageView && Integer.valueOf(n).equals(child.getTag())) {
                    return child;
                }
            }
        }
        // Throwing here fails the test at once if the banner is missing.
        throw new AssertionError("no banner " + n);
    }

    @Test
    public void bannerOpensItsClickUrlInWebActivity() throws Exception {
        storeStudent(ASHA, ASHA_PASSWORD);
        MainActivity main = openStudent(0);
        // The looper is idled so the home fragment is attached and its banners are built.
        shadowOf(Looper.getMainLooper()).idle();
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.container_body);

        banner(home, 1).performClick();
        WebActivity web = startNext(main, WebActivity.class);
        // Banner files are served beside the API path, so the expected URL replaces "api/" with
        // the files path.
        String url = server.url().replace("api/", "") + "files/admissions.html";
        assertEquals(url, web.getIntent().getStringExtra("Url"));
        // banner 3 has no click URL: the tap starts nothing
        banner(home, 3).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
