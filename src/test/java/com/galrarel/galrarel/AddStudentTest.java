/*
 * Checks under Robolectric that adding a student through AddStudentActivity logs in against the
 * replacement school server and leaves a row in StudentList, and that an empty field or a wrong
 * password only raises an alert. Each screen is reached by clicking, and then startNext launches
 * the intent that the click recorded. The alert helpers and waitFor from AppTestBase idle the main
 * looper until the server's answer has been handled.
 */
package com.galrarel.galrarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galrarel.galrarel.activity.AddStudentActivity;
import com.galrarel.galrarel.activity.DatabaseHelper;
import com.galrarel.galrarel.activity.StudentList;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AddStudentTest extends AppTestBase {

    @Test
    public void addStudentStoresItAndListShowsRow() throws Exception {
        // setup() takes the list through create, start and resume, so its views exist and the add
        // image answers the click.
        StudentList list = Robolectric.buildActivity(StudentList.class).setup().get();
        list.findViewById(R.id.imageView_add_student).performClick();
        AddStudentActivity add = startNext(list, AddStudentActivity.class);

        fill(add, SCHOOL, ASHA, ASHA_PASSWORD);
        add.findViewById(R.id.btn_add).performClick();
        // The login goes to the server off the main thread, so the looper is idled until the next
        // started activity is recorded. If it never appears, waitFor fails after ten seconds.
        waitFor(() -> shadowOf(add).peekNextStartedActivity() != null);

        // On success the add screen finishes itself and starts a new StudentList, so the row is
        // checked on that new instance and not on the first one.
        assertTrue(add.isFinishing());
        StudentList fresh = startNext(add, StudentList.class);
        ListView listView = fresh.findViewById(R.id.listView_assignment);
        // Robolectric lays out no ListView rows by itself, so getChildAt(0) would be null without
        // populateItems.
        shadowOf(listView).populateItems();
        assertEquals(1, listView.getAdapter().getCount());
        View row = listView.getChildAt(0);
        assertEquals("Asha Verma", rowText(row, R.id.textView_student_name));
        assertEquals("VII B", rowText(row, R.id.textView_class));
        assertEquals(ASHA, rowText(row, R.id.textView_adm_no));
        // server.data() is the server's live JSON, so the registered flag shows that the login
        // reached the server and changed its data.
        JsonObject asha = server.data().getAsJsonArray("students").get(0).getAsJsonObject();
        assertTrue(asha.get("registered").getAsBoolean());
    }

    @Test
    public void emptyFieldOrWrongPasswordShowsAlertAndStoresNothing() throws Exception {
        // One activity serves every case, and each case's alert is closed with its first button
        // before the next case fills the fields.
        AddStudentActivity add = Robolectric.buildActivity(AddStudentActivity.class).setup().get();
        // {school id, admission number, password, alert title}: the first empty field is named
        String[][] cases = {
                {"  ", ASHA, ASHA_PASSWORD, "School Id field is empty"},
                {SCHOOL, "", ASHA_PASSWORD, "Admission Number field is empty"},
                {SCHOOL, ASHA, "   ", "Password field is empty"},
        };
        // Whitespace-only values count as empty, as the school id and password cases show, and the
        // alert's title names the first empty field in the order school id, admission number,
        // password.
        for (String[] c : cases) {
            fill(add, c[0], c[1], c[2]);
            add.findViewById(R.id.btn_add).performClick();
            awaitAlert();
            assertEquals(c[3], alertText(R.id.textView_alert_title));
            clickAlert(true);
        }

        // All fields are filled here, so the refusal comes from the server, and its text is the
        // alert's message, not its title.
        fill(add, SCHOOL, ASHA, "wrong");
        add.findViewById(R.id.btn_add).performClick();
        assertEquals("Invalid admission number or password.", awaitAlert());

        // A refusal leaves the screen open and starts nothing, and getNextStartedActivity consumes
        // any recorded intent.
        assertFalse(add.isFinishing());
        assertNull(shadowOf(add).getNextStartedActivity());
        // The local store is read directly through a new helper on the same application, so zero
        // rows shows that no failed attempt wrote a student.
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.openDataBaseForWrite();
        assertEquals(0, db.fetchStudentData().size());
        db.close();
    }

    /**
     * All three fields are overwritten on each call, so a case never inherits a value from the
     * case before.
     */
    private static void fill(AddStudentActivity add, String schoolId, String admissionNo, String password) {
        ((EditText) add.findViewById(R.id.editText_school_id)).setText(schoolId);
        ((EditText) add.findViewById(R.id.editText_admission_no)).setText(admissionNo);
        ((EditText) add.findViewById(R.id.editText_password)).setText(password);
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
